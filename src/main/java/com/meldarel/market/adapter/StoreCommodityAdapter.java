/*
 * Binds a list of products to rows showing the first image, title, current price, struck-through
 * original price and buyer comment count. Row views are recycled through a ViewHolder kept as the
 * view's tag, so view lookups happen only when a row is first inflated.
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

public class StoreCommodityAdapter extends BaseAdapter
{
	List<Product> productList;
	private Context context;
	
	public StoreCommodityAdapter(Context context, List<Product> productList){
		this.context = context;
		this.productList = productList;
	}
	@Override
	public int getCount() {
		// The list is used as given, so after changing it the caller must call
		// notifyDataSetChanged for the rows to follow.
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
		// findViewById runs only for a newly inflated view; recycled views reuse the holder stored
		// in their tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.store_commodity_item,null);
			vh = new ViewHolder();
			vh.product_img = (ImageView) convertView.findViewById(R.id.product_img);
			vh.product_name = (TextView) convertView.findViewById(R.id.product_name);
			vh.lastest_price = (TextView) convertView.findViewById(R.id.lastest_price);
			vh.old_price = (TextView) convertView.findViewById(R.id.old_price);
			vh.comment_number = (TextView) convertView.findViewById(R.id.comment_number);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder)convertView.getTag();
		}
		
		Product product = productList.get(position);
		String product_img_url = product.getFirstImage();
		
		ImageLoader.load(context, product_img_url, vh.product_img);
		
		vh.product_name.setText(product.getTitle());
		vh.lastest_price.setText("¥"+product.getCur_price());
		// Strike-through is added to the paint's flags, and the same flag is set again on every bind.
		vh.old_price.getPaint().setFlags(vh.old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		vh.old_price.setText("¥"+product.getOrg_price());
		// The comment count is placed between fixed text before and after it.
		vh.comment_number.setText("已有"+product.getComment_count()+"买家评论");
		return convertView;
	}
	/**
	 * A nested class, so the adapter can read its private fields directly.
	 */
	public static class ViewHolder{
		private ImageView product_img;
		private TextView product_name;
		private TextView lastest_price;
		private TextView old_price;
		private TextView comment_number;
	}
}
