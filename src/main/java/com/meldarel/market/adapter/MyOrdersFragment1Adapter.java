/*
 * Binds a list of Order objects to list-view rows, each showing order number, creation time,
 * status, product count, total and a nested product list, plus five action buttons chosen by the
 * status code. getView reuses rows through a ViewHolder and rebuilds the product sub-rows each
 * time. It then wires each button. Four buttons post a Message with a 2xx code and the order id to
 * the Handler passed in, and xgjg_bt instead opens OrderDetailActivity with the Order. The caller
 * owns the list, which setData replaces.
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
import com.meldarel.market.activity.OrderDetailActivity;
import com.meldarel.market.bean.entity.Order;
import com.meldarel.market.bean.entity.OrderProduct;
import com.meldarel.market.config.Constants;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.TimeCommonUtils;

import java.util.List;

public class MyOrdersFragment1Adapter extends BaseAdapter {
	private Context context = null;
	/**
	 * Holds the same list object the caller passed. A null list makes getCount throw
	 * NullPointerException.
	 */
	List<Order> orderList;
	/**
	 * Receives what codes 201, 202, 204 and 205, each with the order id as obj, on the thread this
	 * Handler is bound to.
	 */
	Handler handler;

	public MyOrdersFragment1Adapter(Context context, List<Order> orderList,
			Handler handler) {
		this.context = context;
		this.orderList = orderList;
		this.handler = handler;
		// Kept for inflating the per-product sub-rows. The row itself uses a separate
		// LayoutInflater.from call.
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps the list reference and asks the list view to rebind its visible rows.
	 */
	public void setData(List<Order> orderList) {
		this.orderList = orderList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so it does not follow an order when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflates and looks up child views only when there is no recycled row. Reused rows get
		// their ViewHolder from the tag. With a null root, the layout root's layout_ attributes
		// are not applied.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myorders_fragment1_item, null);
			vh = new ViewHolder();
			vh.ddh_tv = (TextView) convertView.findViewById(R.id.ddh_tv);
			vh.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			vh.state_tv = (TextView) convertView.findViewById(R.id.state_tv);
			vh.delete_iv = (ImageView) convertView.findViewById(R.id.delete_iv);
			vh.item_sp_content_layout = (LinearLayout) convertView.findViewById(R.id.item_sp_content_layout);
			vh.item_count_tv = (TextView) convertView.findViewById(R.id.item_count_tv);
			vh.item_price_tv = (TextView) convertView.findViewById(R.id.item_price_tv);
			vh.jiedang_bt = (TextView) convertView.findViewById(R.id.jiedang_bt);
			vh.judang_bt = (TextView) convertView.findViewById(R.id.judang_bt);
			vh.xgjg_bt = (TextView) convertView.findViewById(R.id.xgjg_bt);
			vh.qrfh_bt = (TextView) convertView.findViewById(R.id.qrfh_bt);
			vh.txsh_bt = (TextView) convertView.findViewById(R.id.txsh_bt);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		/*
		 * 动态绑定数据
		 */
		final Order order = orderList.get(position);	
		// getOpList must not return null, since the size call and the loop below would throw.
		List<OrderProduct> opList = order.getOpList();
		
		vh.ddh_tv.setText(order.getOrder_no());
		vh.time_tv.setText("下单时间：" + order.getCreate_at());
		// Sets the label from Constants.getStatus first. The switch overwrites it for each listed
		// code, so only codes that fall to default, such as 101, keep this text.
		vh.state_tv.setText(Constants.getStatus(order.getStatus()));
		// Counts product lines, not quantities: two lines with counts 2 and 5 give 2.
		vh.item_count_tv.setText("共" + opList.size() + "件商品 合计 ");
		vh.item_price_tv.setText("¥ " + order.getPay_amount());

		// Removes the product views from the order this recycled row last showed. Without it, each
		// bind would add another copy of the list.
		vh.item_sp_content_layout.removeAllViews();
		for (OrderProduct p : opList) {
			View item_p = mInflater.inflate(R.layout.sp_item1, null);

			ImageView item_iv = (ImageView) item_p.findViewById(R.id.item_iv);
			TextView item_price_tv = (TextView) item_p.findViewById(R.id.item_price_tv);
			TextView item_count_tv = (TextView) item_p.findViewById(R.id.item_count_tv);
			TextView item_title_tv = (TextView) item_p.findViewById(R.id.item_title_tv);
			TextView label_tv = (TextView) item_p.findViewById(R.id.label_tv);
			TextView item_quyu_tv = (TextView) item_p.findViewById(R.id.item_quyu_tv);
			
			ImageLoader.load(context, p.getFirst_img(), item_iv);
			item_price_tv.setText("¥" + p.getCur_price());
			item_count_tv.setText("x" + p.getCount());
			item_title_tv.setText(p.getPro_title());
			String pro_label = p.getOrder_pro_tags();
			// equals throws NullPointerException on a null tag. Otherwise an empty tag hides the
			// label with GONE, and any other value shows it.
			if (!pro_label.equals("")) {
				label_tv.setVisibility(View.VISIBLE);
				label_tv.setText(pro_label);
			} else {
				label_tv.setVisibility(View.GONE);
			}
			// Joins market and store names with a hyphen, so A and B show as A-B.
			item_quyu_tv.setText(p.getMarket_name() + "-" + p.getStore_name());
			vh.item_sp_content_layout.addView(item_p);
		}
		
		// 订单状态码
		String status = order.getStatus();
		// A null status throws NullPointerException here. Each case sets all five buttons because
		// a recycled row keeps the previous visibility. An unlisted code hides them all.
		switch (status) {
		// Code 000 shows both jiedang_bt and judang_bt. Codes 100, 200 and 300 show xgjg_bt,
		// qrfh_bt and txsh_bt respectively. Codes 001, 002, 400 and 500 hide all five.
		case "000":
			vh.state_tv.setText("待接单");
			vh.jiedang_bt.setVisibility(View.VISIBLE);
			vh.judang_bt.setVisibility(View.VISIBLE);
			vh.xgjg_bt.setVisibility(View.GONE);
			vh.qrfh_bt.setVisibility(View.GONE);
			vh.txsh_bt.setVisibility(View.GONE);
			break;
		case "001":
			vh.state_tv.setText("已撤单");	
			vh.jiedang_bt.setVisibility(View.GONE);
			vh.judang_bt.setVisibility(View.GONE);
			vh.xgjg_bt.setVisibility(View.GONE);
			vh.qrfh_bt.setVisibility(View.GONE);
			vh.txsh_bt.setVisibility(View.GONE);
			break;
		case "002":
			vh.state_tv.setText("已拒单");	
			vh.jiedang_bt.setVisibility(View.GONE);
			vh.judang_bt.setVisibility(View.GONE);
			vh.xgjg_bt.setVisibility(View.GONE);
			vh.qrfh_bt.setVisibility(View.GONE);
			vh.txsh_bt.setVisibility(View.GONE);
			break;
		case "100":
			vh.state_tv.setText("待付款");
			vh.jiedang_bt.setVisibility(View.GONE);
			vh.judang_bt.setVisibility(View.GONE);
			vh.xgjg_bt.setVisibility(View.VISIBLE);
			vh.qrfh_bt.setVisibility(View.GONE);
			vh.txsh_bt.setVisibility(View.GONE);
			break;
		case "200":
			vh.state_tv.setText("待发货");
			vh.jiedang_bt.setVisibility(View.GONE);
			vh.judang_bt.setVisibility(View.GONE);
			vh.xgjg_bt.setVisibility(View.GONE);
			vh.qrfh_bt.setVisibility(View.VISIBLE);
			vh.txsh_bt.setVisibility(View.GONE);
			break;
		case "300":
			vh.state_tv.setText("待收货");
			vh.jiedang_bt.setVisibility(View.GONE);
			vh.judang_bt.setVisibility(View.GONE);
			vh.xgjg_bt.setVisibility(View.GONE);
			vh.qrfh_bt.setVisibility(View.GONE);
			vh.txsh_bt.setVisibility(View.VISIBLE);
			break;
		case "400":
			vh.state_tv.setText("待评价");
			vh.jiedang_bt.setVisibility(View.GONE);
			vh.judang_bt.setVisibility(View.GONE);
			vh.xgjg_bt.setVisibility(View.GONE);
			vh.qrfh_bt.setVisibility(View.GONE);
			vh.txsh_bt.setVisibility(View.GONE);
			break;
		case "500":
			vh.state_tv.setText("完成");	
			vh.jiedang_bt.setVisibility(View.GONE);
			vh.judang_bt.setVisibility(View.GONE);
			vh.xgjg_bt.setVisibility(View.GONE);
			vh.qrfh_bt.setVisibility(View.GONE);
			vh.txsh_bt.setVisibility(View.GONE);
			break;
		// Sets no text, so state_tv keeps the Constants.getStatus text written before the switch.
		default:
			vh.jiedang_bt.setVisibility(View.GONE);
			vh.judang_bt.setVisibility(View.GONE);
			vh.xgjg_bt.setVisibility(View.GONE);
			vh.qrfh_bt.setVisibility(View.GONE);
			vh.txsh_bt.setVisibility(View.GONE);
			break;
		}
		/*
		 * 为TextView设置监听事件
		 */
		vh.jiedang_bt.setOnClickListener(new View.OnClickListener() {
			// Listeners are set again on each bind so a recycled row acts on the current order,
			// captured as final rather than looked up by position.
			@Override
			public void onClick(View v) {
				
				/*
				 * 防止快速点击
				 */
				if(!TimeCommonUtils.isFastDoubleClick()){
					
				// Skipped when isFastDoubleClick returns true. Otherwise a new Message with what
				// 201 and the order id goes to the Handler.
				Message message = new Message();
				message.what = 201;
				message.obj = order.getOrder_id();
				handler.sendMessage(message);					
				}
			
				
			}
		});
		
		vh.judang_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/*
				 * 防止快速点击
				 */
				if(!TimeCommonUtils.isFastDoubleClick()){
					
				// Code 202. Its button shares status 000 with jiedang_bt, and each button sends
				// its own code.
				Message message = new Message();
				message.what = 202;
				message.obj = order.getOrder_id();
				handler.sendMessage(message);	
				}
				
			}
		});
		
		vh.xgjg_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/*
				 * 防止快速点击
				 */
				if(!TimeCommonUtils.isFastDoubleClick()){
					
				// Opens OrderDetailActivity directly with the whole Order under the key Order,
				// which compiles only because Order is Serializable or Parcelable. context must be
				// able to start activities.
				Intent od=new Intent(context,OrderDetailActivity.class);
				od.putExtra("Order", order);
				context.startActivity(od);
				}
				
			}
		});
		
		vh.qrfh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/*
				 * 防止快速点击
				 */
				if(!TimeCommonUtils.isFastDoubleClick()){
					
				// Code 204, reachable only while status 200 shows qrfh_bt.
				Message message = new Message();
				message.what = 204;
				message.obj = order.getOrder_id();
				handler.sendMessage(message);				
				}
				
			}
		});
		
		vh.txsh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/*
				 * 防止快速点击
				 */
				if(!TimeCommonUtils.isFastDoubleClick()){
					
				// Code 205, reachable only while status 300 shows txsh_bt.
				Message message = new Message();
				message.what = 205;
				message.obj = order.getOrder_id();
				handler.sendMessage(message);					
				}
				
			}
		});

		// Returns the bound view, either new or the recycled convertView.
		return convertView;
	}

	LayoutInflater mInflater;

	/**
	 * Caches the child views of one inflated row in its tag. It is static so it keeps no reference
	 * to the adapter.
	 */
	public static class ViewHolder {
		LinearLayout item_sp_content_layout; // 放订单所含货品的线性布局

		private TextView ddh_tv;
		private TextView time_tv;
		private TextView state_tv;
		private ImageView delete_iv;
		private TextView item_count_tv; // 统计共几件货品
		private TextView item_price_tv; // 货品总价
		private TextView jiedang_bt;
		private TextView judang_bt;
		private TextView xgjg_bt;
		private TextView qrfh_bt;
		private TextView txsh_bt;
	}
}
