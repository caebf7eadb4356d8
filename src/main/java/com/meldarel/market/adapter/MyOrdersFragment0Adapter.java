/*
 * Binds a list of Order objects to list-view rows, one row per order, each with a nested list of
 * its products and six action buttons chosen by the order's status code. getView fills a new or
 * recycled row through a ViewHolder and rebuilds the product sub-rows from scratch. It then wires
 * each button. Four buttons post a Message carrying the order id to the Handler given to the
 * constructor. The other two start an activity with the whole Order as an extra. The caller owns
 * the list, and setData swaps it and redraws.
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
import com.meldarel.market.activity.CashierActivity;
import com.meldarel.market.activity.ProductEvaluateActivity;
import com.meldarel.market.bean.entity.Order;
import com.meldarel.market.bean.entity.OrderProduct;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.TimeCommonUtils;

import java.util.List;

public class MyOrdersFragment0Adapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Holds the same list object the caller passed. getCount, getItem and getView read it
	 * directly, so a null list throws NullPointerException on the first getCount.
	 */
	List<Order> orderList;
	/**
	 * Receives the Messages posted by four of the row buttons: what is 101, 102, 104 or 105 and
	 * tells the actions apart, and obj is the order id. They run on the thread this Handler is
	 * bound to.
	 */
	Handler handler;

	public MyOrdersFragment0Adapter(Context context, List<Order> orderList,
			Handler handler) {
		this.mContext = context;
		this.orderList = orderList;
		this.handler = handler;
		// Kept for inflating the per-product sub-rows in getView. The row itself is inflated
		// through its own LayoutInflater.from call.
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the list reference rather than merging into it. notifyDataSetChanged then makes the
	 * list view call getCount and getView again for the visible rows.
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder vh;
		// Inflates and looks up child views only when there is no row to recycle, and stores the
		// ViewHolder in the tag so later binds skip findViewById. Because rows are recycled, every
		// field below must be set on each call or it keeps the previous order's value. Inflating
		// with a null root means the layout root's own layout_ attributes are not applied.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.myorders_fragment0_item, null);
			vh = new ViewHolder();
			vh.ddh_tv = (TextView) convertView.findViewById(R.id.ddh_tv);
			vh.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			vh.state_tv = (TextView) convertView.findViewById(R.id.state_tv);
			vh.delete_iv = (ImageView) convertView.findViewById(R.id.delete_iv);
			vh.item_sp_content_layout = (LinearLayout) convertView.findViewById(R.id.item_sp_content_layout);
			vh.item_count_tv = (TextView) convertView.findViewById(R.id.item_count_tv);
			vh.item_price_tv = (TextView) convertView.findViewById(R.id.item_price_tv);
			vh.quxiao_bt = (TextView) convertView.findViewById(R.id.quxiao_bt);
			vh.txjd_bt = (TextView) convertView.findViewById(R.id.txjd_bt);
			vh.qzf_bt = (TextView) convertView.findViewById(R.id.qzf_bt);
			vh.txfh_bt = (TextView) convertView.findViewById(R.id.txfh_bt);
			vh.qrsh_bt = (TextView) convertView.findViewById(R.id.qrsh_bt);
			vh.pj_bt = (TextView) convertView.findViewById(R.id.pj_bt);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		/*
		 * 动态绑定数据
		 */
		final Order order = orderList.get(position);		
		// getOpList must not return null, since both the size call and the loop below would throw.
		List<OrderProduct> opList = order.getOpList();
		
		vh.ddh_tv.setText(order.getOrder_no());
		vh.time_tv.setText("下单时间：" + order.getCreate_at());
		// The count is opList.size(), the number of product lines, not the sum of their
		// quantities. For example, two lines with counts 2 and 5 give 2 here.
		vh.item_count_tv.setText("共" + opList.size() + "件商品 合计 ");
		vh.item_price_tv.setText("¥ " + order.getPay_amount());

		// Clears the product views left from the order this row last showed. Without it, each bind
		// would append another set, so a row reused three times would show three copies.
		vh.item_sp_content_layout.removeAllViews();
		for (OrderProduct p : opList) {
			// Each product gets a newly inflated sp_item1 view, so these views need no reset. The
			// number of inflations on every bind equals the number of products in the order.
			View item_p = mInflater.inflate(R.layout.sp_item1, null);

			ImageView item_iv = (ImageView) item_p.findViewById(R.id.item_iv);
			TextView item_price_tv = (TextView) item_p.findViewById(R.id.item_price_tv);
			TextView item_count_tv = (TextView) item_p.findViewById(R.id.item_count_tv);
			TextView item_title_tv = (TextView) item_p.findViewById(R.id.item_title_tv);
			TextView label_tv = (TextView) item_p.findViewById(R.id.label_tv);
			TextView item_quyu_tv = (TextView) item_p.findViewById(R.id.item_quyu_tv);
			
			ImageLoader.load(mContext, p.getFirst_img(), item_iv);
			item_price_tv.setText("¥" + p.getCur_price());
			item_count_tv.setText("x" + p.getCount());
			item_title_tv.setText(p.getPro_title());
			String pro_label = p.getOrder_pro_tags();
			// equals throws NullPointerException if getOrder_pro_tags returns null. Otherwise a
			// non-empty tag shows the label, and an empty one sets GONE so the label takes no
			// space.
			if (!pro_label.equals("")) {
				label_tv.setVisibility(View.VISIBLE);
				label_tv.setText(pro_label);
			} else {
				label_tv.setVisibility(View.GONE);
			}
			// Joins market and store names with a hyphen, so names A and B show as A-B. A null
			// name is concatenated as the text null.
			item_quyu_tv.setText(p.getMarket_name() + "-" + p.getStore_name());
			vh.item_sp_content_layout.addView(item_p);
		}
		
		// 订单状态码
		String status = order.getStatus();
		// Switching on a null status throws NullPointerException. Each case sets the label and all
		// six buttons because the row may be recycled. Code 000 shows quxiao_bt and txjd_bt, and
		// 100 shows quxiao_bt and qzf_bt. Codes 200, 300 and 400 show txfh_bt, qrsh_bt and pj_bt
		// respectively. Codes 001, 002, 101 and 500 hide every button.
		switch (status) {
		case "000":
			vh.state_tv.setText("待接单");
			vh.quxiao_bt.setVisibility(View.VISIBLE);
			vh.txjd_bt.setVisibility(View.VISIBLE);
			vh.qzf_bt.setVisibility(View.GONE);
			vh.txfh_bt.setVisibility(View.GONE);
			vh.qrsh_bt.setVisibility(View.GONE);
			vh.pj_bt.setVisibility(View.GONE);
			
			break;
		case "001":
			vh.state_tv.setText("已撤单");	
			vh.quxiao_bt.setVisibility(View.GONE);
			vh.txjd_bt.setVisibility(View.GONE);
			vh.qzf_bt.setVisibility(View.GONE);
			vh.txfh_bt.setVisibility(View.GONE);
			vh.qrsh_bt.setVisibility(View.GONE);
			vh.pj_bt.setVisibility(View.GONE);
			
			break;
		case "002":
			vh.state_tv.setText("已拒单");	
			vh.quxiao_bt.setVisibility(View.GONE);
			vh.txjd_bt.setVisibility(View.GONE);
			vh.qzf_bt.setVisibility(View.GONE);
			vh.txfh_bt.setVisibility(View.GONE);
			vh.qrsh_bt.setVisibility(View.GONE);
			vh.pj_bt.setVisibility(View.GONE);
			
			break;
		case "100":
			vh.state_tv.setText("待付款");
			vh.quxiao_bt.setVisibility(View.VISIBLE);
			vh.txjd_bt.setVisibility(View.GONE);
			vh.qzf_bt.setVisibility(View.VISIBLE);
			vh.txfh_bt.setVisibility(View.GONE);
			vh.qrsh_bt.setVisibility(View.GONE);
			vh.pj_bt.setVisibility(View.GONE);
			
			break;
		case "101":
			vh.state_tv.setText("系统取消");
			vh.quxiao_bt.setVisibility(View.GONE);
			vh.txjd_bt.setVisibility(View.GONE);
			vh.qzf_bt.setVisibility(View.GONE);
			vh.txfh_bt.setVisibility(View.GONE);
			vh.qrsh_bt.setVisibility(View.GONE);
			vh.pj_bt.setVisibility(View.GONE);
			
			break;			
		case "200":
			vh.state_tv.setText("待发货");
			vh.quxiao_bt.setVisibility(View.GONE);
			vh.txjd_bt.setVisibility(View.GONE);
			vh.qzf_bt.setVisibility(View.GONE);
			vh.txfh_bt.setVisibility(View.VISIBLE);
			vh.qrsh_bt.setVisibility(View.GONE);
			vh.pj_bt.setVisibility(View.GONE);
			
			break;
		case "300":
			vh.state_tv.setText("待收货");
			vh.quxiao_bt.setVisibility(View.GONE);
			vh.txjd_bt.setVisibility(View.GONE);
			vh.qzf_bt.setVisibility(View.GONE);
			vh.txfh_bt.setVisibility(View.GONE);
			vh.qrsh_bt.setVisibility(View.VISIBLE);
			vh.pj_bt.setVisibility(View.GONE);
			
			break;
		case "400":
			vh.state_tv.setText("待评价");
			vh.quxiao_bt.setVisibility(View.GONE);
			vh.txjd_bt.setVisibility(View.GONE);
			vh.qzf_bt.setVisibility(View.GONE);
			vh.txfh_bt.setVisibility(View.GONE);
			vh.qrsh_bt.setVisibility(View.GONE);
			vh.pj_bt.setVisibility(View.VISIBLE);
			
			break;
		case "500":
			vh.state_tv.setText("交易完成");	
			vh.quxiao_bt.setVisibility(View.GONE);
			vh.txjd_bt.setVisibility(View.GONE);
			vh.qzf_bt.setVisibility(View.GONE);
			vh.txfh_bt.setVisibility(View.GONE);
			vh.qrsh_bt.setVisibility(View.GONE);
			vh.pj_bt.setVisibility(View.GONE);
			
			break;
		}
		/*
		 * 为TextView设置监听事件
		 */
		vh.quxiao_bt.setOnClickListener(new View.OnClickListener() {
			// Listeners are set again on every bind so a recycled row's buttons act on the order
			// now at this position. The anonymous class captures the final order, not the
			// position.
			@Override
			public void onClick(View v) {
				
				/*
				 * 防止快速点击
				 */
				if(!TimeCommonUtils.isFastDoubleClick()){
					
				// When isFastDoubleClick returns true the click is dropped. Otherwise a fresh
				// Message with what 101 and the order id as obj goes onto the Handler's queue, and
				// the Handler, not this adapter, carries out the action.
				Message message = new Message();
				message.what = 101;
				message.obj = order.getOrder_id();
				handler.sendMessage(message);					
				}
				
			}
		});
		
		vh.txjd_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/*
				 * 防止快速点击
				 */
				if(!TimeCommonUtils.isFastDoubleClick()){
					
				// Same pattern with what 102. Each button has its own code so one Handler can tell
				// them apart.
				Message message = new Message();
				message.what = 102;
				message.obj = order.getOrder_id();
				handler.sendMessage(message);				
				}
				
			}
		});
		
		vh.qzf_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/*
				 * 防止快速点击
				 */
				if(!TimeCommonUtils.isFastDoubleClick()){
					
				// Starts CashierActivity directly instead of messaging the Handler, passing the
				// whole Order under the key Order. That call compiles only because Order is
				// Serializable or Parcelable. mContext must be able to start activities, as an
				// Activity can.
				Intent qzf=new Intent(mContext,CashierActivity.class);
				qzf.putExtra("Order", order);
				mContext.startActivity(qzf);
				}
				
			}
		});
		
		vh.txfh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/*
				 * 防止快速点击
				 */
				if(!TimeCommonUtils.isFastDoubleClick()){
					
				Message message = new Message();
				// Code 104, reachable only while status 200 shows txfh_bt.
				message.what = 104;
				message.obj = order.getOrder_id();
				handler.sendMessage(message);					
				}
				
			}
		});
		
		vh.qrsh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/*
				 * 防止快速点击
				 */
				if(!TimeCommonUtils.isFastDoubleClick()){
					
				Message message = new Message();
				// Code 105, reachable only while status 300 shows qrsh_bt.
				message.what = 105;
				message.obj = order.getOrder_id();
				handler.sendMessage(message);					
				}
				
			}
		});
		
		vh.pj_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/*
				 * 防止快速点击
				 */
				if(!TimeCommonUtils.isFastDoubleClick()){
					
				// Like qzf_bt, this starts an activity with the Order extra instead of messaging
				// the Handler. pj_bt is visible only for status 400.
				Intent pj=new Intent(mContext,ProductEvaluateActivity.class);
				pj.putExtra("Order", order);
				mContext.startActivity(pj);
				}
				
			}
		});
		
		// Returns the view that was bound, whether newly inflated or the recycled convertView.
		return convertView;
	}

	/**
	 * Set once in the constructor and reused for every product sub-row.
	 */
	LayoutInflater mInflater;

	/**
	 * Holds the child views found once per inflated row and stored in its tag. It is static, so it
	 * keeps no reference to the adapter.
	 */
	public static class ViewHolder {
		LinearLayout item_sp_content_layout; // 放订单所含货品的线性布局

		private TextView ddh_tv;
		private TextView time_tv;
		private TextView state_tv;
		private ImageView delete_iv;
		private TextView item_count_tv; // 统计共几件货品
		private TextView item_price_tv; // 货品总价
		private TextView quxiao_bt;
		private TextView txjd_bt;
		private TextView qzf_bt;
		private TextView txfh_bt;
		private TextView qrsh_bt;
		private TextView pj_bt;
	}
}
