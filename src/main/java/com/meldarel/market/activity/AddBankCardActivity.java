/*
 * Lets the user add a bank card or edit an existing one, then sends it to the server through
 * RestClient. setContentView reads the member id from SPFUtil and, from the intent extras, the
 * mode flag be_state plus the card's stored values in edit mode. setControl fills the views from
 * those fields, so it must run after setContentView and setFindViewById. One shared TextWatcher on
 * all four inputs copies their trimmed text into cardHolder, cardNumber, cardType and phoneNumber,
 * and it enables the finish button only when the whole form is filled. The finish click validates
 * those copies and calls saveBankCard or updateBankCard by mode; both show a loading dialog,
 * dismiss it on any callback, and close the screen on success.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.externalBean.AddBankCardExtBean;
import com.meldarel.market.bean.externalBean.UpdateBankCardExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;
import com.meldarel.market.utils.Verification;
import com.meldarel.market.views.popwindow.SelectCardTypePopupWindow;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddBankCardActivity extends BaseActivity implements OnClickListener {
	private ImageView back_icon;
	private TextView title;
	private EditText cardholder_et;
	private EditText cardnumber_et;
	private TextView cardtype_tv;
	private RelativeLayout cardtype_rl;
	private EditText phone_number_et;
	private Button finish_btn;
	Bundle bundle;
	/**
	 * be_state: 1 means edit an existing card and anything else is treated as add; only 0 and 1
	 * lead to a request on finish.
	 */
	private int be_state;
	Dialog loadDialog;
	private String member_id = "";
	/**
	 * Set only in edit mode, where it identifies the card for updateBankCard; it stays null when
	 * adding.
	 */
	private String bankcard_id;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_add_bank_card);

		//获取用户id
		member_id =  SPFUtil.getString(this,"member_id");
		// The launching intent must carry extras, since getExtras() is used directly; a missing
		// be_state reads as 0, which means add.
		bundle = getIntent().getExtras();
		//1编辑0添加
		be_state = bundle.getInt("be_state", 0);
		if (1 == be_state) {
			     // Each edit-mode value falls back to an empty string when its key is absent.
			     bankcard_id = bundle.getString("bankcard_id", "");
			     fullname = bundle.getString("fullname", "");
			     card_number = bundle.getString("card_number", "");
			     telephone = bundle.getString("telephone", "");
			     card_type = bundle.getString("card_type", "");
		}
	}

	@Override
	protected void setFindViewById() {
		back_icon = (ImageView) findViewById(R.id.back_icon);
		title = (TextView) findViewById(R.id.title);
		cardholder_et = (EditText) findViewById(R.id.cardholder_et);
		cardnumber_et = (EditText) findViewById(R.id.cardnumber_et);
		cardtype_tv = (TextView) findViewById(R.id.cardtype_tv);
		cardtype_rl = (RelativeLayout) findViewById(R.id.cardtype_rl);
		phone_number_et = (EditText) findViewById(R.id.phone_number_et);
		finish_btn = (Button) findViewById(R.id.finish_btn);

	}

	@Override
	protected void setListener() {
		back_icon.setOnClickListener(this);
		cardtype_rl.setOnClickListener(this);
		finish_btn.setOnClickListener(this);
	}

	@Override
	protected void setControl() {
		// 判断是否是编辑银行卡
		if (1 == be_state) {
			title.setText("编辑银行卡");
			cardholder_et.setText(fullname);
			cardnumber_et.setText(card_number);
			cardtype_tv.setText(card_type);
			phone_number_et.setText(telephone);
		} else {
			title.setText("添加银行卡");
		}

		// 设置完成按钮不可点击
		finish_btn.setEnabled(false);

		// 给编辑框设置监听
		cardholder_et.addTextChangedListener(mTextWatcher);

		// The watchers are added after the edit-mode setText calls above, so those filled-in
		// values do not run the watcher. The button stays disabled until a field is typed in or
		// a card type is picked.
		cardnumber_et.addTextChangedListener(mTextWatcher);

		phone_number_et.addTextChangedListener(mTextWatcher);

		// Watching the card-type TextView lets the popup's setText calls re-run the enable check,
		// since nobody types into that view.
		cardtype_tv.addTextChangedListener(mTextWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_icon:
			finish();
			break;
		case R.id.cardtype_rl:
			// A new popup is built on every tap, and the popupWindow field is what itemsOnClick
			// dismisses, so it must be assigned before the popup can deliver a click.
			popupWindow = new SelectCardTypePopupWindow(mActivity, itemsOnClick);
			popupWindow.showAtLocation(cardtype_rl, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.finish_btn:
			// The card type is read again here. cardHolder, cardNumber and phoneNumber hold the
			// values from the watcher's last run, and that run had to happen before the button
			// could be enabled.
			cardType = cardtype_tv.getText().toString().trim();
			// The && chain stops at the first check that returns false, so later checks are
			// skipped and nothing is sent unless all three pass.
			if (Verification.v_PhoneNum(mActivity,phoneNumber)
					&& Verification.v_NotNullName(mActivity,cardType,"请选择卡类型~")
					&& Verification.v_length(mActivity,cardNumber,"请输入正确的银行卡号~")) {
				//判断银行卡是修改还是请求
				switch (be_state) {
				case 0:// 保存银行卡
					Log.i("market", "保存银行卡请求信息:" + member_id + " " + cardType);
					saveBankCard(member_id, cardHolder, cardNumber, phoneNumber, cardType);
					break;
				case 1:// 修改银行卡
					Log.i("market", "修改银行卡请求信息:" + member_id + " " + cardType);
					updateBankCard(bankcard_id, member_id, cardHolder, cardNumber, phoneNumber, cardType);
					break;
				}
			}	
			
			break;
		}
	}

	/**
	 * 保存银行卡
	 * @param member_id
	 * @param fullname
	 * @param card_number
	 * @param telephone
	 * @param card_type
	 */
	private void saveBankCard(String member_id, String fullname,
			String card_number, String telephone, String card_type) {
		// The dialog is kept in loadDialog so that either callback can dismiss it before showing
		// its result.
		loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
		loadDialog.show();
		RestClient.getInstance().saveBankCard(member_id, fullname, card_number, telephone, card_type)
				.enqueue(new Callback<BaseResponse<AddBankCardExtBean>>() {
					@Override
					public void onResponse(Call<BaseResponse<AddBankCardExtBean>> call,
							Response<BaseResponse<AddBankCardExtBean>> response) {
						if (null != loadDialog) {
							loadDialog.dismiss();
						}
						// A 2xx reply with the success flag set shows a toast and closes the
						// screen. A 2xx reply with the flag false shows the server's error
						// message, and a non-2xx reply shows a generic message; the screen stays
						// open in both of those cases.
						if (response.isSuccessful()) {
							if (response.body().isSuccess()) {
								ToastUtils.showShort(mActivity, "保存成功!");
								AddBankCardActivity.this.finish();
							} else {
								ToastUtils.showShort(mActivity,response.body().getErrorMsg());
							}
						} else {
							ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
						}
					}
					@Override
					public void onFailure(Call<BaseResponse<AddBankCardExtBean>> call, Throwable t) {
						if (null != loadDialog) {
							loadDialog.dismiss();
						}
						// On a network or conversion failure the entered values stay in place, so
						// the user can tap finish again.
						ToastUtils.showShort(mActivity,"请求失败");
					}
				});

	}

	/**
	 * 修改银行卡
	 */
	private void updateBankCard(String bankcard_id, String member_id, String fullname,
			String card_number, String telephone,
			String card_type) {
		loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
		loadDialog.show();
		RestClient.getInstance()
				.updateBankCard(bankcard_id, member_id, fullname, card_number, telephone, card_type)
				.enqueue(new Callback<BaseResponse<UpdateBankCardExtBean>>() {
					@Override
					public void onResponse(Call<BaseResponse<UpdateBankCardExtBean>> call,
							Response<BaseResponse<UpdateBankCardExtBean>> response) {
						if (null != loadDialog) {
							loadDialog.dismiss();
						}
						// A failure is logged. A non-2xx reply gets the generic message, a 2xx reply
						// whose success flag is false the server's error text; the screen stays open.
						if (response.isSuccessful() && response.body().isSuccess()) {
							ToastUtils.showShort(mActivity, "保存成功!");
							AddBankCardActivity.this.finish();
						} else {
							Log.i("market", "修改银行卡失败");
							ToastUtils.showShort(mActivity, response.isSuccessful() ? response.body().getErrorMsg() : "抱歉获取数据异常！请联系管理员~");
						}
					}

					@Override
					public void onFailure(Call<BaseResponse<UpdateBankCardExtBean>> call, Throwable t) {
						if (null != loadDialog) {
							loadDialog.dismiss();
						}
						ToastUtils.showShort(mActivity,"请求失败");
					}

				});
	}

	/**
	 * Runs after every edit of any of the four watched views and re-reads all four, not only the
	 * one that changed, so the shared fields always reflect the whole form. The trimmed card
	 * number must be longer than 14 characters: a 16-digit number enables the button, while a
	 * 14-digit one keeps it disabled.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			cardHolder = cardholder_et.getText().toString().trim();
			cardNumber = cardnumber_et.getText().toString().trim();
			cardType = cardtype_tv.getText().toString().trim();
			phoneNumber = phone_number_et.getText().toString().trim();
			if (!cardHolder.equals("") && !cardNumber.equals("") && !cardType.equals("") && !phoneNumber.equals("")&& cardNumber.length()>14) {
				finish_btn.setEnabled(true);
				// The background is swapped along with the enabled state, so the button's look
				// matches whether it accepts clicks.
				finish_btn.setBackgroundResource(R.drawable.common_btn_selector);
			} else {
				finish_btn.setEnabled(false);
				finish_btn.setBackgroundResource(R.drawable.unclickable_btn);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	/**
	 * Written by mTextWatcher and read by the finish click; they stay null until the watcher first
	 * runs, and that run must happen before the button can be enabled.
	 */
	String cardHolder;
	String cardNumber;
	String cardType;
	String phoneNumber;
	/**
	 * Edit-mode values copied from the extras in setContentView and shown by setControl; they stay
	 * null when adding.
	 */
	private String fullname ;
	private String card_number ;
	private String telephone ;
	private String card_type ;

	SelectCardTypePopupWindow popupWindow;

	/**
	 * Closes the card-type popup first, then writes the chosen type into cardtype_tv, whose
	 * watcher re-checks the form. A click from any other view only closes the popup.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			switch (v.getId()) {
			case R.id.credit_card_btn:
				cardtype_tv.setText("信用卡");
				break;
			case R.id.debit_card_btn:
				cardtype_tv.setText("储蓄卡");
				break;
			default:
				break;
			}
		}
	};
}
