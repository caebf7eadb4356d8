/*
 * Lists the user's collected products. Each row shows the image, title, current price,
 * struck-through original price and a comment-count line. A star on each row posts what 101 with
 * the product id to the Handler from the constructor. The adapter reads the caller's list by
 * reference and never changes it, so removing a product after unfavouriting is up to the Handler's
 * owner.
 */
package com.meldarel.market.adapter;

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
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.TimeCommonUtils;

import java.util.List;

/**
 * 商品收藏Fragment页--商品列表
 */
public class MyCollect_SP_FragmentAdapter extends BaseAdapter {

    /**
     * The Context this instance was created with.
     */
    private Context context = null;
    private List<Product> productList;
    /**
     * Target for unfavourite messages from every row.
     */
    Handler handler;

    public MyCollect_SP_FragmentAdapter(Context _context, List<Product> list, Handler _handler) {
        context = _context;
        this.productList = list;
        this.handler=_handler;
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row is inflated and its six views are cached in a ViewHolder tag; a reused row is
        // only rebound.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.mc_sp_item, null);
            vh = new ViewHolder();

            vh.product_img_iv= (ImageView) convertView.findViewById(R.id.product_img_iv);
            vh.product_name_tv= (TextView) convertView.findViewById(R.id.product_name_tv);
            vh.product_price_tv= (TextView) convertView.findViewById(R.id.product_price_tv);
            vh.product_oldprice_tv= (TextView) convertView.findViewById(R.id.product_oldprice_tv);
            vh.product_count_tv= (TextView) convertView.findViewById(R.id.product_count_tv);
            vh.cancel_star_ll= (LinearLayout) convertView.findViewById(R.id.cancel_star_ll);
            convertView.setTag(vh);
        } else {

            vh = (ViewHolder) convertView.getTag();
        }

        // All views are rebound on each call, so nothing from the row's previous product remains.
        final Product product=productList.get(position);
        //产品图片
        String product_img_url=product.getFirstImage();
        ImageLoader.load(context,product_img_url,vh.product_img_iv);
        //产品名称
        vh.product_name_tv.setText(product.getTitle());
        //现价
        vh.product_price_tv.setText("¥"+product.getCur_price());
        //原价
        vh.product_oldprice_tv.getPaint().setFlags(vh.product_oldprice_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Strike-through is added to the paint's other flags, on every bind.
        // An org_price of "12.5" shows as "¥12.5".
        vh.product_oldprice_tv.setText("¥"+product.getOrg_price());
        //评论次数
        String comment_numbers=product.getComment_count();
        // getComment_count must not be null. An empty string and "0" both show 暂无评论; any other
        // value is shown as it is, so "5" gives "已有5买家评论".
        if (comment_numbers.equals("")){
            vh.product_count_tv.setText("暂无评论");
        }else if (comment_numbers.equals("0")){
            vh.product_count_tv.setText("暂无评论");
        }else {
            vh.product_count_tv.setText("已有"+comment_numbers+"买家评论");
        }

        //点击取消收藏商品
        vh.cancel_star_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat taps flagged by isFastDoubleClick are ignored; the listener is reset on
                // each bind, so it sends the id of the product now shown in the row.
                if (!TimeCommonUtils.isFastDoubleClick()) {
                    Message message = new Message();
                    message.what = 101;
                    message.obj = product.getProduct_id();
                    handler.sendMessage(message);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's views; cancel_star_ll is the unfavourite button.
     */
    public static class ViewHolder {

        private ImageView product_img_iv;//商品图片
        private TextView product_name_tv;//商品名字
        private TextView product_price_tv;//商品现价
        private TextView product_oldprice_tv;//商品原价
        private TextView product_count_tv;//评论次数

        private LinearLayout cancel_star_ll;//星星

    }
}
