/*
 * Shows the user's bank cards as list rows: bank icon, bank name, last four digits with the card
 * type, a hook on the default card, and a delete button. Taps are not handled here but posted to
 * the Handler from the constructor. A row tap sends what 101 with the whole BankCard in a Bundle,
 * and delete sends what 102 with the card id. The card list is read by reference on every call.
 */
package com.meldarel.market.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.bean.entity.BankCard;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.TimeCommonUtils;

import java.util.List;

/**
 * 银行卡列表adapter
 */
public class BankCardListAdapter extends BaseAdapter {
    private Context context;
    private List<BankCard> bankCardList;
    /**
     * Receives what 101 for card selection and what 102 for deletion.
     */
    Handler handler;

    public BankCardListAdapter(Context context, List<BankCard> bankCardList,Handler handler) {
        this.context = context;
        this.bankCardList = bankCardList;
        this.handler=handler;
    }

    @Override
    public int getCount() {
        return bankCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return bankCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflation and the findViewById lookups happen only for a new row; a reused row takes its
        // ViewHolder from its tag.
        if (convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.bank_item,null);
            vh=new ViewHolder();

            vh.bankicon_iv= (ImageView) convertView.findViewById(R.id.bankicon_iv);
            vh.bank_layout = (LinearLayout) convertView.findViewById(R.id.bank_layout);
            vh.bankname_tv= (TextView) convertView.findViewById(R.id.bankname_tv);
            vh.banknumber_tv= (TextView) convertView.findViewById(R.id.banknumber_tv);
            vh.hook= (ImageView) convertView.findViewById(R.id.hook);
            vh.delete_tv= (TextView) convertView.findViewById(R.id.delete_tv);


            convertView.setTag(vh);
        }else {
            vh= (ViewHolder) convertView.getTag();
        }
        final BankCard bankcard=bankCardList.get(position);
        // The icon is loaded for the current card's URL on every bind, so a recycled row is
        // pointed at the new card's image.
        ImageLoader.load(context,bankcard.getIcon_url(),vh.bankicon_iv);
        vh.bankname_tv.setText(bankcard.getBank_name());
        // Shows the last four characters of the card number, so getCard_number must have at least
        // four; "6222001234" with type "储蓄卡" becomes "尾号1234储蓄卡".
        vh.banknumber_tv.setText("尾号"+bankcard.getCard_number().substring(bankcard.getCard_number().length()-4)
        +bankcard.getCard_type());
        // is_default must not be null. Only "1" sets the hook image; other values clear it, so a
        // recycled row never keeps the previous card's hook.
        if (bankcard.getIs_default().equals("1")){
            vh.hook.setBackgroundResource(R.mipmap.icon_ok02);
        }else {
            vh.hook.setBackgroundResource(0);
        }

        //删除银行卡
        vh.delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TimeCommonUtils.isFastDoubleClick()) {
                    Message message = new Message();
                    message.what = 102;
                    message.obj = bankcard.getBankcard_id();
                    handler.sendMessage(message);
                }
            }
        });

        //点击银行卡
        vh.bank_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TimeCommonUtils.isFastDoubleClick()) {
                    Message message = new Message();
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("BankCard", bankcard);
                    message.setData(bundle);
                    message.what = 101;
                    handler.sendMessage(message);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds a row's child views; hook is the marker image for the default card.
     */
    public static class ViewHolder {


        private ImageView bankicon_iv;//银行图标
        private LinearLayout bank_layout;//item
        private TextView bankname_tv;//银行名称
        private TextView banknumber_tv;//银行尾号+储蓄卡
        private ImageView hook;
        private TextView delete_tv;//删除按钮



    }
}
