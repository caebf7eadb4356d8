/*
 * Shows product search results. Each row has the first product image, the title, the current
 * price, the original price struck through, the store name and the spec. getView inflates sp_item2
 * only when no recycled view is passed in and keeps the lookups in a ViewHolder on the view's tag.
 * The product list is held by reference, so changes to it show up only when the list view rebinds.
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
 * 搜索页面商品的adapter
 */
public class Search_SP_FragmentAdapter extends BaseAdapter {
	private Context context = null;
	private List<Product> productList;

	public Search_SP_FragmentAdapter(Context context,
			List<Product> productList) {
		super();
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
		// The id is just the position, tied to the slot and not to a product.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sp_item2, null);
			vh = new ViewHolder();
			vh.product_img_iv = (ImageView) convertView.findViewById(R.id.product_img_iv);
			vh.product_name_tv = (TextView) convertView.findViewById(R.id.product_name_tv);
			vh.current_price_tv = (TextView) convertView.findViewById(R.id.current_price_tv);
			vh.old_price_tv = (TextView) convertView.findViewById(R.id.old_price_tv);
			vh.shopname_tv = (TextView) convertView.findViewById(R.id.shopname_tv);
			vh.guige_tv = (TextView) convertView.findViewById(R.id.guige_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Every field is set on every bind, so a recycled row never keeps text or images from the
		// product it showed before.
		Product product = productList.get(position);
		String product_img_url = product.getFirstImage();
		ImageLoader.load(context, product_img_url, vh.product_img_iv);
		vh.product_name_tv.setText(product.getTitle());
		// Prices are joined to "¥" with no formatting, so a cur_price of 12.5 shows as "¥12.5".
		vh.current_price_tv.setText("¥"+product.getCur_price());
		// Marks the original price with a strike-through, added to the paint's other flags. It is
		// applied on every bind, so recycled rows look the same.
		vh.old_price_tv.getPaint().setFlags(vh.old_price_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
		vh.old_price_tv.setText("¥"+product.getOrg_price());
		vh.shopname_tv.setText(product.getStore_name());
		vh.guige_tv.setText(product.getSpec());

		return convertView;
	}

	public static class ViewHolder {
		private ImageView product_img_iv;
		private TextView product_name_tv, current_price_tv, old_price_tv,
				shopname_tv, guige_tv;
	}
}
