/*
 * Shows an order's item count and amount due, lets the user pick Alipay ("0") or WeChat ("1"), and
 * pays through the server and the Ping++ payment screen. The Order must arrive in the launching
 * intent under "Order", because setContentView reads its id straight away. The pay button calls
 * payOrder with the chosen type. A positive amount starts PaymentActivity for a result, and
 * onActivityResult reads the outcome and finishes on success. An amount of zero is treated as
 * already paid.
 */
package com.meldarel.market.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pingplusplus.android.PaymentActivity;
import com.meldarel.market.R;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.Order;
import com.meldarel.market.bean.entity.OrderProduct;
import com.meldarel.market.bean.externalBean.ChargeExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.MLog;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 收银台
 */
public class CashierActivity extends BaseActivity implements View.OnClickListener {
	
	
	private TextView numbers_tv;
	private CheckBox wechat_cb;
	private TextView totalmoney_tv;
	private CheckBox zhifubao_cb;
	private ImageView back_icon;
	private Button jiesuan_bt;
	private TextView allprice_tv;
	private View view;
	Dialog loadDialog;
	/**
	 * Must match the check in onActivityResult, which ignores results carrying any other request
	 * code.
	 */
	public static int REQUEST_CODE_PAYMENT = 1001;
	/**
	 * Only the two checkbox clicks change it.
	 */
	String pay_type = "0";//0、支付宝,1、微信
	String order_id = "";
	/**
	 * Sent unchanged as the ip argument of every payOrder request.
	 */
	String ip = "127.0.0.1";
	Order order;

	
	@Override
	protected void setContentView() {
		view = LayoutInflater.from(this).inflate(R.layout.activity_cashier, null);

		setContentView(view);
		
		//取到订单信息
		order = (Order) getIntent().getSerializableExtra("Order");
		// The whole order is kept because setControl and payOrder both read it later.
		order_id = order.getOrder_id();
	}

	@Override
	protected void setFindViewById() {
		back_icon = (ImageView) findViewById(R.id.back_icon);
		numbers_tv = (TextView) findViewById(R.id.numbers_tv);
		totalmoney_tv = (TextView) findViewById(R.id.totalmoney_tv);
		zhifubao_cb = (CheckBox) findViewById(R.id.zhifubao_cb);
		wechat_cb = (CheckBox) findViewById(R.id.wechat_cb);
		jiesuan_bt = (Button) findViewById(R.id.jiesuan_bt);
		allprice_tv = (TextView) findViewById(R.id.allprice_tv);
	}

	@Override
	protected void setListener() {
		back_icon.setOnClickListener(this);
		zhifubao_cb.setOnClickListener(this);
		wechat_cb.setOnClickListener(this);
		jiesuan_bt.setOnClickListener(this);
	}

	@Override
	protected void setControl() {
		List<OrderProduct> opList = order.getOpList();
		int i=0;
		for(OrderProduct op : opList){
			// Counts are strings summed as integers: for example, counts "2" and "3" display
			// 共5件商品. A count that is not a number throws NumberFormatException.
			i += Integer.parseInt(op.getCount());
		}
		numbers_tv.setText("共"+i+"件商品");
		// The same pay_amount string is shown twice, prefixed with ¥, without further formatting.
		totalmoney_tv.setText("¥"+order.getPay_amount());
		allprice_tv.setText("¥"+order.getPay_amount());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_icon:
			finish();
			break;
		case R.id.zhifubao_cb:
			// The two checkboxes act as a radio pair: each click sets both states, so tapping the
			// box that is already checked keeps it checked.
			pay_type = "0";
			zhifubao_cb.setChecked(true);
			wechat_cb.setChecked(false);
			break;
		case R.id.wechat_cb:
			pay_type = "1";
			zhifubao_cb.setChecked(false);
			wechat_cb.setChecked(true);
			break;
		case R.id.jiesuan_bt:
			payOrder(pay_type, order_id, ip);
			break;
		default:
			break;
		}
	}
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Read only when resultCode is RESULT_OK; the payment screen puts its outcome in
                // pay_result and error_msg.
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息


                MLog.i("支付》》》result="+result);
                MLog.i("支付》》》errorMsg="+errorMsg);
                MLog.i("支付》》》extraMsg="+result);


                // "invalid" and "fail" show error_msg and keep the screen open for another try,
                // "success" finishes, and any other pay_result does nothing.
                if ("invalid".equals(result)){
                	ToastUtils.showShort(mActivity, errorMsg);
                }else if ("fail".equals(result)){
                	ToastUtils.showShort(mActivity, errorMsg);
                }else if("success".equals(result)){
                	ToastUtils.showShort(mActivity, "支付成功！");
                	//支付成功,去关闭
                	finish();
                }
            }
        }
    }
    
	/**
	 * 订单支付
     * @param pay_type	支付类别：0、支付宝,1、微信
     * @param order_id  订单ID
     * @param ip        请求ip
	 */
	private void payOrder(String pay_type, String order_id, String ip) {
		loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
		loadDialog.show();
		RestClient.getInstance().payOrder(pay_type, order_id, ip).enqueue(new Callback<BaseResponse<ChargeExtBean>>() {
			@Override
			public void onResponse(Call<BaseResponse<ChargeExtBean>> call,Response<BaseResponse<ChargeExtBean>> response) {
				if(loadDialog != null)
					loadDialog.dismiss();
				if (response.isSuccessful()) {
					if (response.body().isSuccess()) {
						//实际支付金额如果大于0，则调起支付，否则直接走成功
						if(Double.parseDouble(order.getPay_amount()) > 0){
							ChargeExtBean chargeExtBean = response.body().getData();
							JsonObject charge = chargeExtBean.getCharge();
			                if (charge != null && !"".equals(charge)) {
								Intent intent = new Intent(mActivity, PaymentActivity.class);
			                    // The charge JSON is passed as text under the extra key that the
			                    // Ping++ PaymentActivity reads; its result comes back to
			                    // onActivityResult with REQUEST_CODE_PAYMENT.
			                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge.toString());
			                    startActivityForResult(intent, REQUEST_CODE_PAYMENT);

			                } else {
			                	ToastUtils.showShort(mActivity,"获取支付信息失败！请联系管理员！");
			                }
						}else{
        					// This zero-amount path finishes directly and never reaches
        					// onActivityResult.
        					ToastUtils.showShort(mActivity, "支付成功！");
        					finish();
						}
					} else {
						ToastUtils.showShort(mActivity,response.body().getErrorMsg());
					}
				} else {
					ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
				}
			}
			@Override
			public void onFailure(Call<BaseResponse<ChargeExtBean>> call, Throwable t) {
				if(loadDialog != null)
					loadDialog.dismiss();
				ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
			}
		});
	}
	

}
