/*
 * Shows the signed-in member's bank cards in a pull-to-refresh list and hands the tapped card back
 * to the screen that opened it. member_id is read from shared preferences when the layout is set.
 * setControl attaches the add-card footer and starts an automatic refresh, whose handler requests
 * page 1 of up to 10 cards through RestClient. A successful response replaces bankCardList and the
 * adapter. A tap reads from that same list, packs the card into a result with code 2 and finishes.
 * The views must be found before the listener and control steps run, because those steps use them.
 */
package com.meldarel.market.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldarel.market.R;
import com.meldarel.market.activity.AddBankCardActivity;
import com.meldarel.market.adapter.TiXianBankListAdapter;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.BankCard;
import com.meldarel.market.bean.externalBean.BankCardListExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyBankListTiXianActivity extends BaseActivity {

	private ImageView back_icon;	
	/**
	 * Only the add-card click uses this field; the item click builds its own local Intent.
	 */
	private Intent intent;		//Intent
	private TiXianBankListAdapter adapter;
	private ListView bankcard_list;
	private PtrClassicFrameLayout mPtrFrameLayout;		//下拉刷新
	/**
	 * Holds add_bankcard_rl and is attached to the list in setControl, so the add-card row sits
	 * after the cards.
	 */
	private View footerView;
	private RelativeLayout add_bankcard_rl;
	private String member_id = "";
	/**
	 * page and rows never change here, so every request asks for page 1 with 10 rows.
	 */
	private int page = 1;
	private int rows = 10;
	/**
	 * Swapped wholesale on each successful response; item clicks index into it by position, so it
	 * must stay the list the current adapter shows.
	 */
	List<BankCard> bankCardList = new ArrayList<BankCard>();
	/**
	 * A new dialog is created on each search; both callbacks null-check it before dismissing.
	 */
	Dialog loadDialog;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_bank_list_ti_xian);
		member_id = SPFUtil.getString(this, "member_id");
	}
	

	@Override
	protected void setFindViewById() {		
		// Inflated with no parent because it is added to the list as a footer, not into the
		// activity layout.
		footerView = LayoutInflater.from(mActivity).inflate(R.layout.banklist_footer, null);
		back_icon = (ImageView) findViewById(R.id.back_icon);
		bankcard_list = (ListView) findViewById(R.id.bankcard_list);
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.mPtrFrameLayout);
		// Looked up inside footerView rather than the activity, since the footer is not yet part
		// of the window's view tree.
		add_bankcard_rl = (RelativeLayout) footerView.findViewById(R.id.add_bankcard_rl);
	}

	@Override
	protected void setListener() {
		// 下拉刷新
		mPtrFrameLayout.setLoadingMinTime(1000);
		// Horizontal drags are ignored, so only a vertical pull can start a refresh.
		mPtrFrameLayout.disableWhenHorizontalMove(true);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Checks bankcard_list itself, so a pull refreshes only when the list is scrolled
				// to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, bankcard_list, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {				
				// Every pull reloads the whole list; both callbacks call refreshComplete to end
				// the pull state.
				searchBankCardList(member_id);								

			}
		});
		
		// 列表
		bankcard_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
		    
			@Override
		    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {  
		    	// Card rows take positions 0 to size-1 because the footer is added after them, so
		    	// position maps straight into bankCardList.
		    	BankCard  bankCard = bankCardList.get(position);
		    	String  bank_number = bankCard.getCard_number();
		    	String  cardtype = bankCard.getCard_type();
		    	// Takes the last four characters, e.g. card_number "6222021234567890" gives
		    	// "7890", so temp becomes "尾号7890" followed by the card type.
		    	String  last4number = bank_number.substring(bank_number.length() - 4);
		    	String  temp = "尾号" + last4number + cardtype ;
		    	Intent   intent = new Intent();
		    	Bundle   bundle = new Bundle();
		    	bundle.putString("bankcard_id",  bankCard.getBankcard_id());
		    	bundle.putString("icon_url",  bankCard.getIcon_url());
		    	bundle.putString("bank_name",  bankCard.getBank_name());
		    	bundle.putString("temp",  temp);
		    	intent.putExtras(bundle);
		    	// The caller receives result code 2 with extras bankcard_id, icon_url, bank_name
		    	// and temp.
		    	setResult(2,intent);  
		        finish(); 
		        
		    }  
		}); 
	


		back_icon.setOnClickListener(this);
		add_bankcard_rl.setOnClickListener(this);
	}

	@Override
	protected void setControl() {
		// Added here, before the first response sets an adapter on the list.
		bankcard_list.addFooterView(footerView);		
		// The 150 ms post defers autoRefresh until after setup returns; it runs the refresh
		// handler, so the list loads on entry without a manual pull.
		mPtrFrameLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(false);
			}
		}, 150);
   

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_icon: // 返回
			finish();
			break;
		case R.id.add_bankcard_rl: // 添加银行卡
	    	// Opens the add-card screen with be_state 0, using a plain start rather than one that
	    	// returns a result.
	    	intent = new Intent(mActivity, AddBankCardActivity.class);
			intent.putExtra("be_state", 0);
			startActivity(intent);
			break;
		}

	}
	
	
	/**
	 * 查询用户银行卡列表
	 */
	private void searchBankCardList(String member_id) {
		// A fresh dialog is created and shown on each call, including pull refreshes.
		loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
		loadDialog.show();
		RestClient.getInstance().searchBankCardList(member_id, page, rows).enqueue(new Callback<BaseResponse<BankCardListExtBean>>() {

			@Override
			public void onResponse(Call<BaseResponse<BankCardListExtBean>> call, Response<BaseResponse<BankCardListExtBean>> response) {
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				// isSuccessful only covers the HTTP status; the body's own success flag decides
				// whether data is used.
				if (response.isSuccessful()) { // 接口访问成功，但返回内容需要再行处理
					if (response.body().isSuccess()) {
		                BankCardListExtBean bankCardListExtBean = response.body().getData();
		                // Replaces the list and builds a new adapter, so earlier rows are
		                // discarded rather than appended.
		                bankCardList = bankCardListExtBean.getBankCardList();
		                adapter = new TiXianBankListAdapter(mActivity,bankCardList);
		                bankcard_list.setAdapter(adapter);
					} else {
						ToastUtils.showShort(mActivity, response.body().getErrorMsg());
					}
				} else {
					// Non-2xx status: show the generic error toast and keep the old list.
					ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
				}
				// Ends the pull state whatever the outcome, so the header does not stay stuck in
				// refreshing.
				mPtrFrameLayout.refreshComplete();
			}

			@Override
			public void onFailure(Call<BaseResponse<BankCardListExtBean>> call, Throwable t) {
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				// Network or parsing failure shows the same toast as a bad status and also ends
				// the pull.
				ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
				mPtrFrameLayout.refreshComplete();
			}
		});
	}	

	

}
