/*
 * Binds a list of stores to rows. Each row is a store header with a select toggle, plus one
 * freshly inflated sub-view for each cart entry of that store, with its own toggle, count buttons
 * and delete link. Selection changes are written straight into the Store and ShoppingCar objects
 * held in storeList, then reported to the outer handler as message 102. Deleting an entry is
 * passed to that handler as message 104 with the entry's id. Count changes go through
 * updateShoppingCar; its asynchronous result reaches a per-entry handler that stores the count and
 * then also sends 102. One loading dialog, created on first use, is shared by all rows.
 */
package com.meldarel.market.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.entity.ShoppingCar;
import com.meldarel.market.bean.entity.Store;
import com.meldarel.market.bean.externalBean.ShoppingCarExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopCartFragmentAdapter extends BaseAdapter {

    private Context context = null;
    List<Store> storeList;

    /**
     * Created lazily by the first plus or minus click and reused for every row after that.
     * Whichever entry handler receives a message dismisses it, regardless of which row showed it.
     */
    Dialog loadDialog;
    /**
     * This adapter reports back only through this handler: message 102 after each selection or
     * count change, and message 104 carrying a cart entry id when a delete link is clicked.
     */
    Handler handler;


    public ShopCartFragmentAdapter(Context context, List<Store> storeList, Handler handler) {
        this.context = context;
        this.storeList = storeList;
        this.handler = handler;
    }

    /**
     * Only the reference is replaced. Later edits made by the row listeners therefore land in the
     * list the caller passed in.
     */
    public void setData(List<Store> storeList) {
        this.storeList = storeList;
        this.notifyDataSetChanged();
    }

    public List<Store> getList() {
        return storeList;
    }

    @Override
    public int getCount() {
        return storeList.size();
    }

    @Override
    public Object getItem(int position) {
        return storeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a store when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_cart_fragment_item, null);
            vh.item_dp_cb = (ImageView) convertView.findViewById(R.id.item_dp_cb);
            vh.item_dp_name_tv = (TextView) convertView.findViewById(R.id.item_dp_name_tv);
            vh.item_dp_delete_layout = (RelativeLayout) convertView.findViewById(R.id.item_dp_delete_layout);
            vh.item_content_layout = (LinearLayout) convertView.findViewById(R.id.item_content_layout);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final Store store = storeList.get(position);

        if (store.is_selected())
            vh.item_dp_cb.setImageResource(R.mipmap.icon_checked);
        else
            vh.item_dp_cb.setImageResource(R.mipmap.icon_unchecked);

        // Toggling the store applies the new state to every cart entry of that store, then calls
        // notifyDataSetChanged. All entry icons are then redrawn from the data; the icon set just
        // before only gives immediate feedback.
        vh.item_dp_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (store.is_selected()) {
                    vh.item_dp_cb.setImageResource(R.mipmap.icon_unchecked);
                    store.setIs_selected(false);
                    List<ShoppingCar> shoppingcars = store.getShoppingcars();
                    for (int i = 0; i < shoppingcars.size(); i++) {
                        ShoppingCar sc = shoppingcars.get(i);
                        sc.setIs_selected(false);
                        shoppingcars.set(i, sc);
                    }
                    store.setShoppingcars(shoppingcars);

                    // The store is the same object already held at this position, so the state
                    // change itself happened on the objects above.
                    storeList.set(position, store);
                    notifyDataSetChanged();

                    // Sent after the data is changed, so the receiver reads the new selection.
                    handler.sendEmptyMessage(102);
                } else {
                    vh.item_dp_cb.setImageResource(R.mipmap.icon_checked);
                    store.setIs_selected(true);
                    List<ShoppingCar> shoppingcars = store.getShoppingcars();
                    for (int i = 0; i < shoppingcars.size(); i++) {
                        ShoppingCar sc = shoppingcars.get(i);
                        sc.setIs_selected(true);
                        shoppingcars.set(i, sc);
                    }
                    store.setShoppingcars(shoppingcars);

                    storeList.set(position, store);
                    notifyDataSetChanged();

                    handler.sendEmptyMessage(102);
                }
            }
        });

        vh.item_dp_name_tv.setText(store.getStore_name());

        vh.item_dp_delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TimeCommonUtils.isFastDoubleClick()) {
                    ToastUtils.showShort(context, "删除所有...");
                }
            }
        });

        // Held final so that the listeners and handler built below for each entry edit the same
        // list the store holds.
        final List<ShoppingCar> shoppingcars = store.getShoppingcars();

        //1.清空item_content_layout
        vh.item_content_layout.removeAllViews();

        // Entry views are inflated anew on every bind rather than recycled. Each getView call
        // therefore rebuilds every listener and handler for the store's entries.
        for (int j = 0; j < shoppingcars.size(); j++) {

            final int finalJ = j;
            final ShoppingCar sc = shoppingcars.get(finalJ);

            final View sp_item_view = LayoutInflater.from(context).inflate(R.layout.shop_cart_fragment_item_spitem, null);

            final ImageView item_sp_cb = (ImageView) sp_item_view.findViewById(R.id.item_sp_cb);
            final ImageView item_sp_iv = (ImageView) sp_item_view.findViewById(R.id.item_sp_iv);
            TextView item_sp_name_tv = (TextView) sp_item_view.findViewById(R.id.item_sp_name_tv);
            TextView label_tv = (TextView) sp_item_view.findViewById(R.id.label_tv);

            TextView item_sp_cur_price_tv = (TextView) sp_item_view.findViewById(R.id.item_sp_cur_price_tv);
            TextView item_sp_org_price_tv = (TextView) sp_item_view.findViewById(R.id.item_sp_org_price_tv);
            TextView item_jian_bt = (TextView) sp_item_view.findViewById(R.id.item_jian_bt);
            TextView item_add_bt = (TextView) sp_item_view.findViewById(R.id.item_add_bt);
            final TextView count_tv = (TextView) sp_item_view.findViewById(R.id.count_tv);

            TextView delete_tv = (TextView) sp_item_view.findViewById(R.id.delete_tv);

            if (sc.is_selected())
                item_sp_cb.setImageResource(R.mipmap.icon_checked);
            else
                item_sp_cb.setImageResource(R.mipmap.icon_unchecked);

            // Unlike the store toggle, this listener updates icons directly and does not call
            // notifyDataSetChanged.
            item_sp_cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TimeCommonUtils.isFastDoubleClick()) {
                        if (sc.is_selected()) {
                            item_sp_cb.setImageResource(R.mipmap.icon_unchecked);
                            sc.setIs_selected(false);

                            shoppingcars.set(finalJ, sc);
                            store.setShoppingcars(shoppingcars);

                            // Deselecting any entry clears the store's flag, because the store is
                            // marked selected only while all its entries are.
                            if (store.is_selected()) {
                                store.setIs_selected(false);
                                vh.item_dp_cb.setImageResource(R.mipmap.icon_unchecked);
                            }

                            storeList.set(position, store);

                            handler.sendEmptyMessage(102);
                        } else {
                            item_sp_cb.setImageResource(R.mipmap.icon_checked);
                            sc.setIs_selected(true);

                            shoppingcars.set(finalJ, sc);
                            store.setShoppingcars(shoppingcars);

                            // The store is marked only when this entry completes the set. For
                            // example, with three entries of which two were already selected,
                            // selecting the third marks the store; with one still unselected, the
                            // store stays unmarked.
                            if (sc_all_selected(shoppingcars)) {
                                vh.item_dp_cb.setImageResource(R.mipmap.icon_checked);
                                store.setIs_selected(true);
                            }

                            storeList.set(position, store);

                            handler.sendEmptyMessage(102);
                        }
                    }
                }
            });


            final Product product = sc.getProduct();
            String product_first_pic = product.getFirstImage();
            ImageLoader.load(context, product_first_pic, item_sp_iv);
            item_sp_name_tv.setText(product.getTitle());
            String pro_tags = sc.getShoppingcar_pro_tags();
            // Both branches set the label. Calling equals requires pro_tags to be non-null.
            if (pro_tags.equals("")) {
                label_tv.setText("");
            } else {
                label_tv.setText(pro_tags);
            }
            item_sp_cur_price_tv.setText("¥" + product.getCur_price());

            // Strike-through is added to the paint's other flags.
            item_sp_org_price_tv.getPaint().setFlags(item_sp_org_price_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            item_sp_org_price_tv.setText("¥" + product.getOrg_price());
            // Appending to an empty string turns the int into text. Passing a bare int to setText
            // would be taken as a resource id.
            count_tv.setText(sc.getCount() + "");


            // There is one handler per entry, bound to the looper of the thread running getView.
            // It closes over this entry's count view, object and index, so the network result
            // lands on the right row. Message 0, sent on errors, only dismisses the dialog.
            Handler th_handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (loadDialog != null)
                        loadDialog.dismiss();

                    switch (msg.what) {
                        case 1001:
                            // obj is the Integer the network callback placed there. The shown and
                            // stored count come from the server's reply, not from the value that
                            // was requested.
                            int count = (int) msg.obj;
                            count_tv.setText(count + "");

                            sc.setCount(count);

                            shoppingcars.set(finalJ, sc);
                            store.setShoppingcars(shoppingcars);
                            storeList.set(position, store);

                            // Sent only after the count is stored, so the receiver reads the new
                            // value.
                            handler.sendEmptyMessage(102);
                            break;

                    }
                }
            };

            item_jian_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TimeCommonUtils.isFastDoubleClick()) {
                        // Minus does nothing at a count of 1, so this button never asks for less
                        // than one. For example, a count of 3 requests "2", and a count of 1 sends
                        // nothing.
                        if (sc.getCount() > 1) {

                            String shoppingcar_id = sc.getShoppingcar_id();
                            String product_id = sc.getProduct_id();
                            int count = sc.getCount() - 1;

                            if (loadDialog == null)
                                loadDialog = Tools.LoadingDialog(context, "提交中~请稍后...");
                            // The dialog is shown before the request and stays up until th_handler
                            // handles the reply, whether it succeeded or failed.
                            if (!loadDialog.isShowing())
                                loadDialog.show();

                            // The local count is not changed here; it changes only when th_handler
                            // receives message 1001.
                            updateShoppingCar(shoppingcar_id, product_id, count + "", th_handler);
                        }
                    }
                }
            });

            item_add_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TimeCommonUtils.isFastDoubleClick()) {
                        String shoppingcar_id = sc.getShoppingcar_id();
                        String product_id = sc.getProduct_id();
                        // No upper bound is checked here; the server's reply decides the final
                        // count.
                        int count = sc.getCount() + 1;

                        if (loadDialog == null)
                            loadDialog = Tools.LoadingDialog(context, "提交中~请稍后...");
                        if (!loadDialog.isShowing())
                            loadDialog.show();

                        updateShoppingCar(shoppingcar_id, product_id, count + "", th_handler);
                    }
                }
            });


            delete_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TimeCommonUtils.isFastDoubleClick()) {
                        // The outer handler does the deletion: it receives message 104 with the
                        // entry's id as obj.
                        Message message = new Message();
                        message.what = 104;
                        message.obj = sc.getShoppingcar_id();
                        handler.sendMessage(message);
                    }
                }
            });

            //2.for循环添加至content_layout
            vh.item_content_layout.addView(sp_item_view);
        }

        return convertView;
    }

    /**
     * Holds only the store-level views. Entry views are not cached because they are rebuilt on
     * each bind.
     */
    public static class ViewHolder {
        ImageView item_dp_cb;
        TextView item_dp_name_tv;
        RelativeLayout item_dp_delete_layout;
        LinearLayout item_content_layout;
    }

    /**
     * Stops at the first unselected entry. For example, [selected, unselected] returns false at
     * the second item, and an empty list returns true.
     */
    private boolean sc_all_selected(List<ShoppingCar> shoppingcars) {
        boolean all_seleted = true;
        for (ShoppingCar sc : shoppingcars) {
            if (!sc.is_selected()) {
                all_seleted = false;
                break;
            }
        }
        return all_seleted;
    }

    /**
     * 更新购物车某个商品
     */
    public void updateShoppingCar(String shoppingcar_id, String product_id, String count, final Handler th_handler) {
        // Asynchronous. On success the server's count is sent as message 1001 to th_handler. On
        // HTTP errors, non-success bodies or failures, a toast is shown and an empty message is
        // sent, which only dismisses the loading dialog.
        RestClient.getInstance().updateShoppingCar(shoppingcar_id, product_id, count).enqueue(new Callback<BaseResponse<ShoppingCarExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<ShoppingCarExtBean>> call, Response<BaseResponse<ShoppingCarExtBean>> response) {
                if (response.isSuccessful()) {
                    // For an HTTP success, the body's own success flag decides between sending the
                    // server's count and showing the body's error message.
                    if (response.body().isSuccess()) {
                        ShoppingCarExtBean shoppingCarExtBean = response.body().getData();
                        ShoppingCar shoppingCar = shoppingCarExtBean.getShoppingCar();

                        Message message = new Message();
                        message.what = 1001;
                        // The int is boxed to an Integer here and unboxed by the (int) cast in
                        // th_handler.
                        message.obj = shoppingCar.getCount();
                        th_handler.sendMessage(message);
                    } else {
                        ToastUtils.showShort(context, response.body().getErrorMsg());
                        th_handler.sendEmptyMessage(0);
                    }
                } else {
                    ToastUtils.showShort(context, "抱歉获取数据异常！请联系管理员~");
                    th_handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<ShoppingCarExtBean>> call, Throwable t) {
                ToastUtils.showShort(context, "抱歉获取数据异常！请联系管理员~");
                th_handler.sendEmptyMessage(0);
            }
        });
    }
}
