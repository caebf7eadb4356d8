/*
 * Shows the merchant's bank cards in a pull-to-refresh list and reloads them from the server on
 * each refresh. It also lets the user add, edit or delete a card. The view hooks rely on the order
 * setContentView, setFindViewById, setListener, setControl, because each one uses fields that an
 * earlier one filled. A pull, or the delayed auto-refresh posted from setControl and onResume,
 * calls searchBankCardList. Its callback swaps in a new adapter and ends the refresh. Row actions
 * come back as messages on handler: 101 opens AddBankCardActivity to edit a card, and 102 calls
 * deleteBankCard, which reloads the list on success.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldarel.market.R;
import com.meldarel.market.adapter.BankCardListAdapter;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.BankCard;
import com.meldarel.market.bean.externalBean.BankCardListExtBean;
import com.meldarel.market.bean.externalBean.DeleteBankCardExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 账户管理
 */
public class BankActivity extends BaseActivity{
	
	
	private ImageView back_icon;
	private ListView bankcard_list;
	private BankCardListAdapter bcAdapter;
	private View footerView;
	private RelativeLayout add_bankcard_rl;
	Dialog loadDialog;
	private Intent intent;
	private PtrFrameLayout mPtrFrameLayout;	//下拉刷新
	/**
	 * Read from shared preferences in setContentView; it stays empty if nothing was stored under
	 * "member_id".
	 */
	private String member_id = "";
	/**
	 * page and rows are never reassigned here, so every request asks for page 1 with 10 rows.
	 */
	private int page = 1;
	private int rows = 10;
	/**
	 * Replaced, not appended to, by each successful load.
	 */
	List<BankCard> bankCardList = new ArrayList<BankCard>();
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_bank);
		member_id = SPFUtil.getString(this, "member_id");
	}
	
	
	@Override
	protected void onResume() {
		// Schedules a refresh each time the screen returns, for example after AddBankCardActivity
		// closes, so added or edited cards show up; autoRefresh(false) leads to onRefreshBegin
		// just as a manual pull does.
		super.onResume();
		//延时去请求
		mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
            	mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
	}

	@Override
	protected void setFindViewById() {
		footerView = LayoutInflater.from(mActivity).inflate(R.layout.banklist_footer, null);
		back_icon = (ImageView) findViewById(R.id.back_icon);
		bankcard_list = (ListView) findViewById(R.id.bankcard_list);
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.mPtrFrameLayout);
		// Looked up inside footerView rather than the activity, because the footer is not part of
		// the activity layout.
		add_bankcard_rl = (RelativeLayout) footerView.findViewById(R.id.add_bankcard_rl);
	}

	@Override
	protected void setListener() {
		
		// The refresh header stays for at least 1000 ms even if the response is faster, and
		// horizontal drags do not start a pull.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.disableWhenHorizontalMove(true);
		// 设置下拉监听
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull may start only when the list cannot scroll further up, so ordinary
				// scrolling in a long list does not trigger a refresh.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, bankcard_list, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Every refresh, manual or automatic, goes through this one call.
				searchBankCardList(member_id);
			}
		});
		
		bankcard_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
		back_icon.setOnClickListener(this);
		add_bankcard_rl.setOnClickListener(this);
	}

	@Override
	protected void setControl() {
		// The footer is added before any adapter is set, because the adapter is only created in
		// the load callback; it keeps the add-card row below the last card, or on its own when the
		// list is empty.
		bankcard_list.addFooterView(footerView);
		
		//延时去请求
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
		case R.id.back_icon:
			finish();
			break;
		case R.id.add_bankcard_rl:
			intent = new Intent(mActivity, AddBankCardActivity.class);
			// be_state 0 opens AddBankCardActivity for a new card; the handler's edit path passes
			// 1 together with the card's fields.
			intent.putExtra("be_state", 0);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 根据商户id查询银行卡列表
	 * @param member_id 商户id
	 */
	private void searchBankCardList(String member_id) {
		// The new dialog is stored in the shared loadDialog field and dismissed by whichever
		// callback runs.
		loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
		loadDialog.show();
		RestClient.getInstance().searchBankCardList(member_id, page, rows).enqueue(new Callback<BaseResponse<BankCardListExtBean>>() {
			@Override
			public void onResponse(Call<BaseResponse<BankCardListExtBean>> call, Response<BaseResponse<BankCardListExtBean>> response) {
				if(loadDialog != null)
					loadDialog.dismiss();
				// There are three outcomes: server success replaces the list, a server-side
				// failure shows the server's message, and an HTTP error shows a generic message;
				// all three then reach refreshComplete.
				if (response.isSuccessful()) {
					if (response.body().isSuccess()) {
						BankCardListExtBean bankCardListExtBean = response.body().getData();
						bankCardList = bankCardListExtBean.getBankCardList();
						// A fresh adapter is built on every load and given handler, so rows can
						// post the 101 and 102 messages back to this activity.
						bcAdapter = new BankCardListAdapter(mActivity, bankCardList, handler);
						bankcard_list.setAdapter(bcAdapter);
					} else {
						ToastUtils.showShort(mActivity,response.body().getErrorMsg());
					}
				} else {
					ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
				}
				//更新数据结束，去恢复箭头
				mPtrFrameLayout.refreshComplete();
			}
			@Override
			public void onFailure(Call<BaseResponse<BankCardListExtBean>> call, Throwable t) {
				if(loadDialog != null)
					loadDialog.dismiss();
				ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
				// refreshComplete must also run on failure, or the pull header would stay in its
				// loading state.
				mPtrFrameLayout.refreshComplete();
			}
		});
	}
	
    /**
     * 删除银行卡
     * @param bankcard_id 银行卡id
     */
    public void deleteBankCard(String bankcard_id) {
		loadDialog = Tools.createLoadingDialog(mActivity, "提交中~请稍后...");
		loadDialog.show();
		RestClient.getInstance().deleteBankCard(bankcard_id).enqueue(new Callback<BaseResponse<DeleteBankCardExtBean>>() {
			@Override
			public void onResponse(Call<BaseResponse<DeleteBankCardExtBean>> call,Response<BaseResponse<DeleteBankCardExtBean>> response) {
				if(loadDialog != null)
					loadDialog.dismiss();
				if (response.isSuccessful()) {
					if (response.body().isSuccess()) {
						ToastUtils.showShort(mActivity,"删除成功");
						// Reloads through searchBankCardList so the removed card disappears;
						// deleting never calls refreshComplete itself because it does not start a
						// pull.
						searchBankCardList(member_id);
					} else {
						ToastUtils.showShort(mActivity,response.body().getErrorMsg());
					}
				} else {
					ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
				}
			}
			@Override
			public void onFailure(Call<BaseResponse<DeleteBankCardExtBean>> call, Throwable t) {
				if(loadDialog != null)
					loadDialog.dismiss();
				ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
			}
		});
    }
    
	/**
	 * Message contract: 101 carries a BankCard as the serializable "BankCard" in the data bundle,
	 * 102 carries the card id as a String in obj, and any other code is ignored.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 101:
					BankCard bankCard = (BankCard) msg.getData().getSerializable("BankCard");
					intent = new Intent(mActivity,AddBankCardActivity.class);
					intent.putExtra("be_state", 1);
					// The card's fields are copied into extras one by one so the edit screen
					// (be_state 1) can prefill them.
					intent.putExtra("bankcard_id", bankCard.getBankcard_id());
					intent.putExtra("fullname", bankCard.getFullname());
					intent.putExtra("card_number", bankCard.getCard_number());
					intent.putExtra("telephone", bankCard.getTelephone());
					intent.putExtra("card_type", bankCard.getCard_type());
					startActivity(intent);
					break;
				case 102:
					String bankcard_id = (String) msg.obj;
					deleteBankCard(bankcard_id);
					break;
				default:
					break;
			}
		}
	};

}
