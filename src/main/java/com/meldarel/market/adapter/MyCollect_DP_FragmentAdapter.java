/*
 * Lists the stores the user has collected. Each row shows the store image and name, a strip of
 * thumbnails for the store's collected products, and their count. Tapping enter opens
 * StoreCommodityActivity for that store. Tapping the star posts what 101 with the store id to the
 * Handler from the constructor, leaving the actual removal to its owner. Thumbnails are inflated
 * from mc_dp_spitem with the inflater created once in the constructor.
 */
package com.meldarel.market.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.meldarel.market.activity.StoreCommodityActivity;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.entity.Store;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.TimeCommonUtils;

import java.util.List;

/**
 * 店铺收藏Fragment页--店铺列表
 */
public class MyCollect_DP_FragmentAdapter extends BaseAdapter {

    /**
     * The Context this instance was created with.
     */
    private Context context = null;
    private List<Store> storeList;
    /**
     * Receives unfavourite requests as what 101 with the store id in obj.
     */
    Handler handler;
    /**
     * Scratch holder for the thumbnail view being built in getView; each loop pass overwrites it,
     * and the added views are kept by dp_image_ll, not here.
     */
    private View view;
    /**
     * Created once from the constructor's Context and reused for every thumbnail in every row.
     */
    private LayoutInflater inflater;//得到一个LayoutInfalter对象用来导入布局

    public MyCollect_DP_FragmentAdapter(Context _context, List<Store> list, Handler _handler) {
        context = _context;
        this.storeList = list;
        this.handler=_handler;
        inflater = LayoutInflater.from(_context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.mc_dp_item, null);
            vh = new ViewHolder();

            vh.dp_img_iv= (ImageView) convertView.findViewById(R.id.dp_img_iv);
            vh.dp_name_tv= (TextView) convertView.findViewById(R.id.dp_name_tv);
            vh.numbers_tv= (TextView) convertView.findViewById(R.id.numbers_tv);
            vh.enter_store_tv = (TextView) convertView.findViewById(R.id.enter_store_tv);
            vh.star_ll = (LinearLayout) convertView.findViewById(R.id.star_ll);
            vh.dp_image_ll = (LinearLayout) convertView.findViewById(R.id.dp_image_ll);
            convertView.setTag(vh);
        } else {

            vh = (ViewHolder) convertView.getTag();
        }

        // The listeners below capture this store and are replaced on every bind, so a recycled row
        // acts on the store it now shows.
        final Store store = storeList.get(position);
        //店铺图片
        String dpImage=store.getImage();
        ImageLoader.load(context,dpImage,vh.dp_img_iv);
        //店铺名字
        vh.dp_name_tv.setText(store.getStore_name());
        //进入店铺
        vh.enter_store_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store_name and store_id extras choose the store that StoreCommodityActivity
                // shows.
                Intent intent=new Intent(context,StoreCommodityActivity.class);
                intent.putExtra("store_name",store.getStore_name());
                intent.putExtra("store_id",store.getStore_id());
                context.startActivity(intent);
            }
        });


        //加载收藏的商品的图片并设置
       List<Product> Products = store.getProducts();
        //删除vh.dp_image_ll中的店铺下收藏的所有商品图片控件
        vh.dp_image_ll.removeAllViews();
        //遍历加载的展示图片
        for(Product product:Products){
            /**
             * 得到该页的产品图
             */
            //声明一个View来绑定mc_dp_spitem这个布局
            view = inflater.inflate(R.layout.mc_dp_spitem, null);

            //通过view，set商品图片
            ImageView img = (ImageView) view.findViewById(R.id.item_sp_iv);
            // Each product's thumbnail goes into a newly inflated mc_dp_spitem view; dp_image_ll
            // was emptied before the loop, so a recycled row shows only this store's products.
            ImageLoader.load(context,product.getFirstImage(),img);
            //把得到的view加到dp_image_ll里面去
            vh.dp_image_ll.addView(view);
        }
        // The count comes from the same list as the thumbnails, so 3 products give "共3件商品" and an
        // empty list gives "共0件商品"; getProducts must not return null, because the loop above
        // iterates over it.
        int count_number = Products.size();
        vh.numbers_tv.setText("共"+count_number+"件商品");

        //设置店铺星星点击取消该店收藏
        vh.star_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TimeCommonUtils.isFastDoubleClick()) {
                    // Only the store id is sent and the row is not removed here, so it stays until
                    // storeList is changed and the adapter is refreshed.
                    Message message = new Message();
                    message.what = 101;
                    message.obj = store.getStore_id();
                    handler.sendMessage(message);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's views; dp_image_ll is the container that is rebuilt with thumbnails on every
     * bind.
     */
    public static class ViewHolder {

        private ImageView dp_img_iv;//店铺图片
        private TextView dp_name_tv;//店铺名字
        private TextView numbers_tv;//共几件商品
        private TextView enter_store_tv;//进入店铺

        private LinearLayout star_ll;//星星
        private LinearLayout dp_image_ll;

    }
}
