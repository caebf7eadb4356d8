/*
 * Shows a list of Product objects, one row each with an image, title, current price,
 * struck-through original price and sale count. Rows are reused through a ViewHolder kept in the
 * view tag. The list is set only in the constructor, as the adapter has no method to replace it.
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
 * 我的商品Adapter
 */
public class MyProductsAdapter extends BaseAdapter{
	/**
	 * Holds the same list object the caller passed. A null list makes getCount throw, and the
	 * caller's changes appear only after notifyDataSetChanged.
	 */
	List<Product> productList;
	private Context context = null;

	public MyProductsAdapter(Context context, List<Product> productList) {
		this.context = context;
		this.productList = productList;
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
		// The id is the position, so it does not identify a product when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflates and finds child views only when nothing is recycled. With a null root, the
		// layout root's layout_ attributes are not applied.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myproducts_item, null);
			vh = new ViewHolder();
			vh.product_img = (ImageView) convertView
					.findViewById(R.id.product_img_iv);
			vh.product_name = (TextView) convertView
					.findViewById(R.id.product_name_tv);
			vh.price_left = (TextView) convertView
					.findViewById(R.id.price_left_tv);
			vh.price_right = (TextView) convertView
					.findViewById(R.id.price_right_tv);
			vh.saled_numbers = (TextView) convertView
					.findViewById(R.id.saled_numbers_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Product product = productList.get(position);
		
		/*
		 * 动态绑定数据
		 */
		
		ImageLoader.load(context, product.getFirstImage(), vh.product_img);
		vh.product_name.setText(product.getTitle());
		// Both prices get a ¥ prefix. Current 12.5 and original 20 show as ¥12.5 on the left and
		// ¥20 on the right.
		vh.price_left.setText("¥" + product.getCur_price());
		vh.price_right.setText("¥" + product.getOrg_price());
		// Strikes through the original price, added to the paint's other flags. Every row sets it,
		// so a recycled view stays consistent.
		vh.price_right.getPaint().setFlags(vh.price_right.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		vh.saled_numbers.setText(product.getSale_count());

		return convertView;
	}

	/**
	 * Caches one row's child views so findViewById runs only when a row is inflated.
	 */
	public static class ViewHolder {
		private ImageView product_img;
		private TextView product_name;
		private TextView price_left;
		private TextView price_right;
		private TextView saled_numbers;
	}

}
