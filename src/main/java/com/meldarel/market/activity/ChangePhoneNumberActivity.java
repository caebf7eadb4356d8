/*
 * Changes the signed-in merchant's phone number in two server calls. First sendSMS requests a code
 * of type "4" for the typed number, then updateMemberPhone submits the member id, number and code.
 * Each button first checks its input with Verification and stops there if the check fails. On
 * success, the number returned by the server is saved to shared preferences under "telephone" and
 * the screen closes.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.meldarel.market.R;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.Member;
import com.meldarel.market.bean.externalBean.MemberExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;
import com.meldarel.market.utils.Verification;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 更换手机号码
 */
public class ChangePhoneNumberActivity extends BaseActivity implements View.OnClickListener {
	
	
	private ImageView back_icon;
	private EditText telephone_et;
	private Button getcode_btn;
	private EditText code_et;
	private Button confirm_btn;
	/**
	 * Read from shared preferences when the layout is set, before any click can use it.
	 */
	String member_id = "";
	/**
	 * Shared by both requests; each call replaces it with a new dialog.
	 */
	Dialog loadDialog;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_change_phone_number);
		member_id = SPFUtil.getString(mActivity, "member_id");
	}

	@Override
	protected void setFindViewById() {
		back_icon = (ImageView) findViewById(R.id.back_icon);
		telephone_et = (EditText) findViewById(R.id.telephone_et);
		getcode_btn = (Button) findViewById(R.id.getcode_btn);
		code_et = (EditText) findViewById(R.id.code_et);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
	}

	@Override
	protected void setListener() {
		back_icon.setOnClickListener(this);
		getcode_btn.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);
	}

	@Override
	protected void setControl() {
		
	}

	@Override
	public void onClick(View v) {
		// Taps that isFastDoubleClick reports as too quick are dropped for every button, including
		// back.
		if (TimeCommonUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_icon:
			finish();
			break;
		case R.id.getcode_btn:
			// The number is trimmed before validation, so leading or trailing spaces are never
			// sent.
			String telephone = telephone_et.getText().toString().trim();
			if(Verification.v_PhoneNum(mActivity, telephone)){
				sendSMS("4", telephone);
			}
			break;
		case R.id.confirm_btn:
			// The number is read again at confirm time, so if it was edited after the code was
			// requested, the new number is submitted.
			String tp = telephone_et.getText().toString().trim();
			String code = code_et.getText().toString().trim();
			if(Verification.v_PhoneNum(mActivity, tp) && Verification.v_code(mActivity, code)){
				updateMemberPhone(member_id,tp,code);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 *  提交更换手机号
     * @param member_id		商户ID
     * @param telephone		用户手机号
     * @param code			短信验证码
	 */
	private void updateMemberPhone(String member_id,String telephone,String code) {
		loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
		loadDialog.show();
		RestClient.getInstance().updateMemberPhone(member_id, telephone, code).enqueue(new Callback<BaseResponse<MemberExtBean>>() {
			@Override
			public void onResponse(Call<BaseResponse<MemberExtBean>> call,Response<BaseResponse<MemberExtBean>> response) {
				if(loadDialog != null)
					loadDialog.dismiss();
				if (response.isSuccessful()) {
					if (response.body().isSuccess()) {
						MemberExtBean memberExtBean = response.body().getData();
						Member member = memberExtBean.getMember();
        				// The saved telephone comes from the returned member, not from the typed
        				// text, so local storage holds what the server reports.
        				SPFUtil.setString(mActivity, "telephone", member.getTelephone());
        				// Success closes the screen without a toast.
        				finish();
					} else {
						ToastUtils.showShort(mActivity,response.body().getErrorMsg());
					}
				} else {
					ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
				}
			}
			@Override
			public void onFailure(Call<BaseResponse<MemberExtBean>> call, Throwable t) {
				if(loadDialog != null)
					loadDialog.dismiss();
				ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
			}
		});
	}
    
	/**
     * 发送短信
     * @param type      短信类型，4--修改手机号
     * @param telephone 用户手机号
     */
	private void sendSMS(String type,String telephone) {
		loadDialog = Tools.createLoadingDialog(mActivity, "提交中~请稍后...");
		loadDialog.show();
		// Uses the plain BaseResponse because only the success flag and error message are read.
		RestClient.getInstance().sendSMS(type, telephone).enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call,Response<BaseResponse> response) {
				if(loadDialog != null)
					loadDialog.dismiss();
				if (response.isSuccessful()) {
					if (response.body().isSuccess()) {
						// The button is never disabled here, so another code can be requested at
						// once, limited only by the fast-click check.
						ToastUtils.showShort(mActivity, "提交成功！");
					} else {
						ToastUtils.showShort(mActivity,response.body().getErrorMsg());
					}
				} else {
					ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
				}
			}
			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				if(loadDialog != null)
					loadDialog.dismiss();
				ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
			}
		});
	}

}
