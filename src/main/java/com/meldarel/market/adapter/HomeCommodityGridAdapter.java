/*
 * Feeds the home page's product grid. Each cell shows a product's first image, title, current
 * price, struck-through original price, store name and spec. Cells only display data and have no
 * listeners. setData swaps in a new product list and redraws.
 */
package com.meldarel.market.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.utils.ImageLoader;

import java.util.List;

/**
 * 首页底下商品列表格gridview
 */
public class HomeCommodityGridAdapter extends BaseAdapter {
    private Context context = null;
    List<Product> productList;

    public HomeCommodityGridAdapter(Context _context,List<Product> list) {
        context = _context;
        this.productList=list;
    }
    /**
     * Replaces the list reference, then notifyDataSetChanged makes the grid call getCount and
     * getView again on the new list; mlist must not be null, since getCount calls size on it.
     */
    public void setData(List<Product> mlist){
        this.productList=mlist;
        notifyDataSetChanged();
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
        // A new cell is inflated and its views are cached in a ViewHolder tag; a reused cell skips
        // both steps.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.commodity_grid_list_item, null);
            vh = new ViewHolder();

            vh.commodity_img= (ImageView) convertView.findViewById(R.id.commodity_img);
            vh.item_title=(TextView)convertView.findViewById(R.id.item_title);
            vh.lastest_price=(TextView)convertView.findViewById(R.id.lastest_price);
            vh.old_price=(TextView)convertView.findViewById(R.id.old_price);
            vh.shopname_tv=(TextView)convertView.findViewById(R.id.shopname_tv);
            vh.guige_tv=(TextView)convertView.findViewById(R.id.guige_tv);
            convertView.setTag(vh);
        } else {

            vh = (ViewHolder) convertView.getTag();
        }
        // Every text and the image are set on each bind, so nothing from a recycled cell's
        // previous product stays in place.
        final Product product=productList.get(position);
        String iv_url=product.getFirstImage();
        ImageLoader.load(context,iv_url,vh.commodity_img);

        //商品名称
        vh.item_title.setText(product.getTitle());
        //最新价格
        vh.lastest_price.setText("¥"+product.getCur_price());
        //原价
        vh.old_price.getPaint().setFlags(vh.old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Strike-through is added to the paint's other flags, and it is set again on every bind.
        // Prices are shown as stored with a ¥ prefix: an org_price of "12.5" shows as
        // "¥12.5".
        vh.old_price.setText("¥"+product.getOrg_price());
        //店铺名字
        vh.shopname_tv.setText(product.getStore_name());
        //重量规格
        vh.guige_tv.setText(product.getSpec());
        return convertView;
    }
    /**
     * Caches the six views of a grid cell.
     */
    public static class ViewHolder {

        private ImageView commodity_img;//商品图片
        private TextView item_title;//item名称
        private TextView lastest_price;//最新价格
        private TextView old_price;//原价
        private TextView shopname_tv;//店铺名称
        private TextView guige_tv;//规格



    }
}
