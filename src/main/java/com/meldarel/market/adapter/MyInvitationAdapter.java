/*
 * Turns a list of members into rows with avatar, display name and phone number. Each inflated row
 * keeps a ViewHolder in its tag, so recycled rows skip the view lookups.
 */
package com.meldarel.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.bean.entity.Member;
import com.meldarel.market.utils.ImageLoader;

import java.util.List;

/**
 * 我的邀请adapter：每行一个下级会员（头像、昵称或手机号、手机号）
 */
public class MyInvitationAdapter extends BaseAdapter {

    private Context context;
    private List<Member> memberList;

    /**
     * The list is kept by reference, not copied.
     */
    public MyInvitationAdapter(Context context, List<Member> list) {
        this.context = context;
        this.memberList = list;
    }

    @Override
    public int getCount() {
        return memberList.size();
    }

    @Override
    public Object getItem(int position) {
        return memberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Inflating with parent and false gives the row the parent's layout params without
            // attaching it, since the ListView attaches it.
            convertView = LayoutInflater.from(context).inflate(R.layout.my_invitation_item, parent, false);
            vh = new ViewHolder();
            vh.head_iv = (ImageView) convertView.findViewById(R.id.head_iv);
            vh.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            vh.telephone_tv = (TextView) convertView.findViewById(R.id.telephone_tv);
            // The holder is stored in the tag, so the else branch can reuse the looked-up views.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Member member = memberList.get(position);
        String nickname = member.getNickname();
        // When the nickname is null or empty, the phone number is shown as the name, so that
        // member's row shows the phone number twice.
        vh.name_tv.setText(nickname == null || nickname.equals("") ? member.getTelephone() : nickname);
        vh.telephone_tv.setText(member.getTelephone());
        // The avatar is loaded on every call, because a recycled ImageView may still show another
        // member's picture.
        ImageLoader.load_tx(context, member.getImage_url(), vh.head_iv);
        return convertView;
    }

    static class ViewHolder {
        ImageView head_iv;
        TextView name_tv;
        TextView telephone_tv;
    }
}
