/*
 * Binds a list of delivery addresses to list rows and turns taps on a row into work for the
 * caller. getView inflates a row or reuses one, then fills in the contact, phone, address text and
 * default tick, and attaches three listeners. Set or clear default and delete post Messages to the
 * Handler passed to the constructor, while edit starts AddNewAddressActivity directly. The caller
 * owns the list and the Handler; the shown code only reads the list and never changes it.
 */
package com.meldarel.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.activity.AddNewAddressActivity;
import com.meldarel.market.bean.entity.Address;
import com.meldarel.market.utils.TimeCommonUtils;

import java.util.List;

/**
 * 收货地址adapter
 */
public class AddressAdapter extends BaseAdapter {

    /**
     * The Context this adapter was made with, both for inflating rows and for starting the edit
     * screen.
     */
    private Context context = null;
    /**
     * Held by reference, not copied, so getCount and getView see whatever the caller's list holds
     * when they run.
     */
    private List<Address> addressesList;
    /**
     * Receives every message this adapter sends: what 101 for delete, 102 to make an address the
     * default, 103 to clear it.
     */
    Handler handler;
    /**
     * Each row's default-toggle listener writes this field, so it holds the state of the row
     * tapped last; it is shared across all rows, not kept per row.
     */
    boolean isDefaultAddress = false;

    public AddressAdapter(Context _context, List<Address> list, Handler _handler) {
        context = _context;
        this.addressesList = list;
        this.handler = _handler;
    }

    @Override
    public int getCount() {
        return addressesList.size();
    }

    @Override
    public Object getItem(int position) {
        return addressesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id names a slot in the list rather than an address, and it
        // shifts when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A row is inflated only when the ListView has no recycled view to offer; a recycled row
        // carries its ViewHolder in its tag, so the findViewById lookups are skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.receiving_address_item, null);
            vh = new ViewHolder();

            vh.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            vh.phone_number_tv = (TextView) convertView.findViewById(R.id.phone_number_tv);
            vh.address_tv = (TextView) convertView.findViewById(R.id.address_tv);
            vh.setdefault_ll = (LinearLayout) convertView.findViewById(R.id.setdefault_ll);
            vh.check_img_iv = (ImageView) convertView.findViewById(R.id.check_img_iv);
            vh.edit_tv = (TextView) convertView.findViewById(R.id.edit_tv);
            vh.delete_tv = (TextView) convertView.findViewById(R.id.delete_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final Address address = addressesList.get(position);
        vh.name_tv.setText(address.getContacts());
        vh.phone_number_tv.setText(address.getTelephone());
        // Province, city and area are separated by spaces, but area and detail are joined
        // directly: P, C, A and D give "P C AD".
        vh.address_tv.setText(address.getProvince() + " " + address.getCity() + " "
                + address.getArea() + address.getDetail_address());

        // getIs_default must not return null, because equals is called on it here and in the
        // listener below. Only "1" counts as default; any other value shows the unchecked icon,
        // which also resets a recycled row.
        String isDefault =  address.getIs_default();
        Log.i("market","位置"+position+"选中状态："+isDefault);
        if (isDefault.equals("1")) {
            vh.check_img_iv.setBackgroundResource(R.mipmap.icon_checked);
        } else {
            vh.check_img_iv.setBackgroundResource(R.mipmap.icon_unchecked);
        }

        //设为默认
        vh.setdefault_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which TimeCommonUtils.isFastDoubleClick returns true are dropped, so a
                // quick repeat does not post a second message.
                if (!TimeCommonUtils.isFastDoubleClick()) {
                    // A tap on the default address clears it; a tap on any other makes it the
                    // default.
                    isDefaultAddress = isDefault.equals("1");
                    if (!isDefaultAddress) {
                        isDefaultAddress = false;
                        // The Handler gets the whole address plus the new default flag in a Bundle
                        // keyed by field name, not in obj; what 102 with flag "1" asks for this
                        // address to become the default.
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("member_id", address.getMember_id());
                        bundle.putString("address_id", address.getAddress_id());
                        bundle.putString("contacts", address.getContacts());
                        bundle.putString("telephone", address.getTelephone());
                        bundle.putString("province", address.getProvince());
                        bundle.putString("city", address.getCity());
                        bundle.putString("area", address.getArea());
                        bundle.putString("detail_address", address.getDetail_address());
                        bundle.putString("isDefaultAddress", "1");
                        message.setData(bundle);
                        message.what = 102;
                        handler.sendMessage(message);
                    } else {
                        isDefaultAddress = true;
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("member_id", address.getMember_id());
                        bundle.putString("address_id", address.getAddress_id());
                        bundle.putString("contacts", address.getContacts());
                        bundle.putString("telephone", address.getTelephone());
                        bundle.putString("province", address.getProvince());
                        bundle.putString("city", address.getCity());
                        bundle.putString("area", address.getArea());
                        bundle.putString("detail_address", address.getDetail_address());
                        // Carries the same payload as the branch above, but flag "0" and what 103
                        // ask for the default to be cleared.
                        bundle.putString("isDefaultAddress", "0");
                        message.setData(bundle);
                        message.what = 103;
                        handler.sendMessage(message);
                    }
                }
            }
        });

        //编辑
        vh.edit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit bypasses the Handler and opens AddNewAddressActivity with ae_state 1 and
                // the current field values as extras.
                Intent intent = new Intent(context, AddNewAddressActivity.class);
                intent.putExtra("ae_state", 1);
                intent.putExtra("address_id", address.getAddress_id());
                intent.putExtra("contacts", address.getContacts());
                intent.putExtra("telephone", address.getTelephone());
                intent.putExtra("province", address.getProvince());
                intent.putExtra("city", address.getCity());
                intent.putExtra("area", address.getArea());
                intent.putExtra("detail_address", address.getDetail_address());
                intent.putExtra("is_default", address.getIs_default());
                context.startActivity(intent);
            }
        });

        //删除
        vh.delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TimeCommonUtils.isFastDoubleClick()) {
                    // Delete sends only the address id as obj under what 101; the row stays in the
                    // list until the Handler's owner changes the list.
                    Message message = new Message();
                    message.what = 101;
                    message.obj = address.getAddress_id();
                    handler.sendMessage(message);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row can be rebound without
     * looking them up again.
     */
    public static class ViewHolder {
        private TextView name_tv;//联系人
        private TextView phone_number_tv;//联系人电话
        private TextView address_tv; //省市区，详细
        private LinearLayout setdefault_ll;//默认地址选择
        private ImageView check_img_iv;//选中状态
        private TextView edit_tv;//编辑按钮
        private TextView delete_tv;//删除按钮
    }
}
