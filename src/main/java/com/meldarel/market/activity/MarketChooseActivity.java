/*
 * Shows the markets of one area in a grid and hands the one the user picks back to the calling
 * screen. The area id and name arrive as intent extras. setControl displays the name and starts an
 * asynchronous market request behind a loading dialog. The response callback either fills the grid
 * through a new adapter or switches to the error layout. A tapped grid item is packed into a
 * result intent with code 2 before the screen closes.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.adapter.MarketChooseAdapter;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.Market;
import com.meldarel.market.bean.externalBean.MarketListExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 
 * @ClassName: MarketChooseActivity
 * @Description: 市场切换
 *
 */
public class MarketChooseActivity extends BaseActivity{
	
	private ImageView back_icon;
	private View view;
	String place_name = "",place_id = "";
	private TextView place_name_tv;
	GridView gridview;
	private MarketChooseAdapter mcAdapter;
	List<Market> marketList;
	/**
	 * Created for each request in searchMarketList and dismissed in whichever callback runs.
	 */
	Dialog loadDialog;
	LinearLayout succeed_layout,error_layout;
	
	@Override
	protected void setContentView() {
		view = LayoutInflater.from(this).inflate(
				R.layout.activity_market_choose, null);
		setContentView(view);
		// getExtras returns null when the intent carries no extras, so an empty Bundle stands in
		// and both values fall back to empty strings.
		Bundle bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		place_id = bundle.getString("area_id", "");
		place_name = bundle.getString("area_name", "");
		
	}

	@Override
	protected void setFindViewById() {
		succeed_layout = (LinearLayout) findViewById(R.id.succeed_layout);
		error_layout = (LinearLayout) findViewById(R.id.error_layout);
		
		
		back_icon = (ImageView) findViewById(R.id.back_icon);
		place_name_tv = (TextView) findViewById(R.id.place_name_tv);
		
		gridview = (GridView) findViewById(R.id.gridview);
		
	}

	@Override
	protected void setListener() {
		this.back_icon.setOnClickListener(this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are handled only when isFastDoubleClick returns false.
				if (!TimeCommonUtils.isFastDoubleClick()) {
					// position indexes marketList, the same list given to the adapter, so the
					// tapped cell and the market match.
					Market market = marketList.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("market_id", market.getMarket_id());
					bundle.putString("market_name", market.getMarket_name());
					bundle.putString("area_id", market.getArea_id());
					bundle.putString("area_name", market.getArea_name());
					intent.putExtras(bundle);
					// The result carries code 2 with the market and area keys. When back is
					// pressed instead, no result is set and the caller receives the default
					// canceled result.
					setResult(2, intent);
					finish();
				}
				
			}
		});
		
		
	}

	@Override
	protected void setControl() {
		place_name_tv.setText(place_name);
		
		searchMarketList(place_id);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_icon:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	
	private void searchMarketList(String area_id){

		loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
		loadDialog.show();

		RestClient.getInstance().searchMarketList(area_id).enqueue(new Callback<BaseResponse<MarketListExtBean>>() {
			@Override
			public void onResponse(Call<BaseResponse<MarketListExtBean>> call, Response<BaseResponse<MarketListExtBean>> response) {
				// The dialog is dismissed first in both callbacks, so it closes whichever way the
				// request ends.
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				// HTTP 错误时没有响应体
				if (!response.isSuccessful() || response.body() == null) {
					succeed_layout.setVisibility(View.GONE);
					error_layout.setVisibility(View.VISIBLE);
					ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
					return;
				}
				// A business-level failure only shows the server message, and the two layouts keep
				// whatever visibility they already had.
				if (response.body().isSuccess()){
					succeed_layout.setVisibility(View.VISIBLE);
					error_layout.setVisibility(View.GONE);

					MarketListExtBean marketListExtBean = response.body().getData();

					marketList = marketListExtBean.getMarketList();

					// A new adapter is built for each successful response rather than updating an
					// existing one.
					mcAdapter = new MarketChooseAdapter(mActivity, marketList);
					gridview.setAdapter(mcAdapter);

				}else{
					ToastUtils.showShort(mActivity, response.body().getErrorMsg());
				}
			}
			@Override
			public void onFailure(Call<BaseResponse<MarketListExtBean>> call, Throwable t) {
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				succeed_layout.setVisibility(View.GONE);
				error_layout.setVisibility(View.VISIBLE);
				ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
			}
		});
	}






}
