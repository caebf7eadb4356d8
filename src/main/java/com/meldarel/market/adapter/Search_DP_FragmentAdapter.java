/*
 * Shows store search results. Each row holds the store's image and name, an "enter store" button,
 * a thumbnail per product with a product count, and a favorite toggle. The enter button starts
 * StoreCommodityActivity with store_name and store_id extras. The favorite toggle changes nothing
 * itself: it checks the login flag, puts store_id and an operation_type into a Message whose what
 * is 101, and sends it to the Handler given to the constructor, which carries out the request.
 */
package com.meldarel.market.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.meldarel.market.activity.StoreCommodityActivity;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.entity.Store;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.MLog;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;

import java.util.List;

/**
 * 搜索页面店铺的adapter
 */
public class Search_DP_FragmentAdapter extends BaseAdapter {
	private Context context = null;
	private List<Store> storeList ;
	private LayoutInflater inflater;
	/**
	 * Holds the most recent product thumbnail view inflated in getView; each loop pass overwrites
	 * it.
	 */
	private View view;
	Handler handler ;
	boolean login_state ;
	public Search_DP_FragmentAdapter(Context context, List<Store> storeList, Handler handler) {
		super();
		this.context = context;
		this.storeList = storeList;
		this.handler = handler ;
		inflater = LayoutInflater.from(context);
		// The login flag is read from SPFUtil once here, so a login that happens after the adapter
		// is built isn't seen by its rows.
		login_state = SPFUtil.getBoolean(context, "login_state");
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
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_dp_item, null);
			vh = new ViewHolder();
			vh.dp_img_iv = (ImageView) convertView.findViewById(R.id.dp_img_iv);
			vh.dp_name_tv = (TextView) convertView.findViewById(R.id.dp_name_tv);
			vh.enter_store_tv = (TextView) convertView.findViewById(R.id.enter_store_tv);
			vh.numbers_tv = (TextView) convertView.findViewById(R.id.numbers_tv);
			vh.star_ll = (LinearLayout) convertView.findViewById(R.id.star_ll);
			vh.dp_image_ll = (LinearLayout) convertView.findViewById(R.id.dp_image_ll);
			vh.sc_iv = (ImageView) convertView.findViewById(R.id.sc_iv);
			vh.sc_tv = (TextView) convertView.findViewById(R.id.sc_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		  final Store  store = storeList.get(position) ;
		  final String dpImage =	store.getImage_url();
		  ImageLoader.load(context, dpImage, vh.dp_img_iv);
		  
		  vh.dp_name_tv.setText(store.getStore_name());
		  
		  // Listeners are set again on every bind and capture the final store, so a recycled row
		  // acts for the store it now shows.
		  vh.enter_store_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent =new Intent(context, StoreCommodityActivity.class) ;
				 intent.putExtra("store_name",store.getStore_name()) ;
				 intent.putExtra("store_id",store.getStore_id()) ;
				context.startActivity(intent);
			}
		}) ;
		  
		  
		  
		  
		 final List<Product> Products = store.getProducts();
		  
		  /** 商品*/
		  vh.dp_image_ll.removeAllViews();
		 // The thumbnail row was cleared just before this, so recycled rows don't pile up old
		 // products. One mc_dp_spitem view is inflated per product and loaded with that product's
		 // first image.
		 for (Product product : Products) {
			 view = inflater.inflate(R.layout.mc_dp_spitem, null);
			 ImageView img = (ImageView) view.findViewById(R.id.item_sp_iv);
			 ImageLoader.load(context, product.getFirstImage(), img);
			 vh.dp_image_ll.addView(view);
		}
		  
		/** 多少件商品*/
		 int count_number = Products.size();
		 // The count is the size of the product list, so 4 products give "共4件商品".
		 vh.numbers_tv.setText("共"+count_number+"件商品");
		 MLog.i("共"+count_number+"件商品");
		 
		 /** 收藏*/
		 if ("0".equals(store.getIs_collection()))
		 {
			 // When is_collection is "0" the row takes the collected look: highlighted icon,
			 // yellow text and "取消收藏". Any other value, null included, gives the normal icon and
			 // "收藏".
			 vh.sc_iv.setImageResource(R.mipmap.icon_collection_h);
			 vh.sc_tv.setTextColor(context.getResources().getColor(R.color.yellow));
			 vh.sc_tv.setText("取消收藏");
		}else
		{
			vh.sc_iv.setImageResource(R.mipmap.icon_collection_normal);
			vh.sc_tv.setTextColor(context.getResources().getColor(R.color.tx_tv2));
			vh.sc_tv.setText("收藏");
		}
		 vh.star_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isFastDoubleClick drops quick repeated taps, and a user who isn't logged in only
				// gets a toast.
				if (!TimeCommonUtils.isFastDoubleClick())
				{
					if (!login_state)
					{
						ToastUtils.showShort(context, "请先登录~");
					}else {
						Message message =  new Message() ;
						Bundle bundle = new Bundle() ;
						bundle.putString("store_id", store.getStore_id()) ;
						// operation_type is the reverse of the current state: "1" when
						// is_collection is "0", otherwise "0".
						if ("0".equals(store.getIs_collection()))
						{
							bundle.putString("operation_type", "1") ;
						}else {
							bundle.putString("operation_type", "0") ;
						}
						message.setData(bundle) ;
						// The Handler tells this request apart by what 101. The row's look doesn't
						// change here and updates only when the adapter rebinds with new store
						// data.
						message.what = 101 ;
						handler.sendMessage(message) ;
					}
				}
			}
		}) ;
		  
		 
		 

		return convertView;
	}

	public static class ViewHolder {
		private ImageView  dp_img_iv,sc_iv;
		private TextView dp_name_tv,enter_store_tv,numbers_tv,sc_tv;
		private LinearLayout dp_image_ll, star_ll;
	}
}
