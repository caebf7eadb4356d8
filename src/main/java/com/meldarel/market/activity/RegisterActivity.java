/*
 * Collects a phone number, SMS code, password and invitation code, checks each one in turn, and
 * registers the member with the server. A tap on the get-code button validates the number and
 * requests an SMS of type "1". The register button validates all four fields and the agreement
 * flag before it calls registerMember. On success, the returned member is written to shared
 * preferences as logged in, an open LoginActivity is closed if one exists, and this screen
 * finishes.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.application.MyApplication;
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

public class RegisterActivity extends BaseActivity {
	private Context context;
	private ImageView back_icon;
	private EditText telephone_et;
	private Button getcode_btn;
	private EditText code_et;
	private EditText password_et;
	private EditText invited_code_et;
	private CheckBox accept_clause;
	private TextView agreement;
	private Button register_btn;
	private TextView goto_login;
	private View view;
	private TextView no_invitationcode;
	private Intent intent;
	Dialog loadDialog; //加载时的loadDialog
	/**
	 * Whether the agreement box is ticked. setContentView sets it to true, and it changes only
	 * when the box changes, so registration is allowed until the user unticks the box.
	 */
	private boolean xieyi_checked;
	private MyApplication application;
	/**
	 * These hold the values last read from the input fields; each tap that reads the fields
	 * overwrites them.
	 */
	String telephone="";
	String code="";
	String password="";
	String invited_code="";
	//定义保存用户基本信息的SP
	SharedPreferences.Editor editor;

	@Override
	protected void setContentView() {
		view = LayoutInflater.from(this).inflate(R.layout.activity_register, null);
		setContentView(view);
		context=this;
		application = MyApplication.getInstance();
		xieyi_checked=true;
		//获取用户基本信息的SP的编辑器
		editor= SPFUtil.getEditor(mActivity);
	}

	@Override
	protected void setFindViewById() {
		//找到返回图标
		back_icon = (ImageView) findViewById(R.id.back_icon);
		//找到手机号输入框
		telephone_et = (EditText) findViewById(R.id.telephone_et);
		//找到获取验证码按钮
		getcode_btn = (Button) findViewById(R.id.getcode_btn);
		//找到验证码输入框
		code_et = (EditText) findViewById(R.id.code_et);
		//找到密码输入框
		password_et = (EditText) findViewById(R.id.password_et);
		//找到邀请码输入框
		invited_code_et = (EditText) findViewById(R.id.invited_code_et);
		//找到没有邀请码
		no_invitationcode = (TextView) findViewById(R.id.no_invitationcode);
		//找到接收用户协议复选框
		accept_clause = (CheckBox) findViewById(R.id.accept_clause);
		//找到阅读用户协议文字
		agreement = (TextView) findViewById(R.id.agreement);
		//找到注册按钮
		register_btn = (Button) findViewById(R.id.register_btn);
		//找到已有账号文字前往登录
		goto_login = (TextView) findViewById(R.id.goto_login);
	}

	@Override
	protected void setListener() {
		//接收协议复选框施加监听器
		accept_clause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				xieyi_checked = isChecked;
			}
		});
		back_icon.setOnClickListener(this);
		getcode_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		goto_login.setOnClickListener(this);
		agreement.setOnClickListener(this);
		no_invitationcode.setOnClickListener(this);
	}

	@Override
	protected void setControl() {
		//没有邀请码添加下划线
		no_invitationcode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
	}

	@Override
	public void onClick(View v) {
		//如果是快速连续点击了按钮则不响应
		if (!TimeCommonUtils.isFastDoubleClick()) {
			// The double-click guard covers every button here, so a second quick tap on any of
			// them is ignored.
			switch (v.getId()) {
				case R.id.back_icon:
					finish();
					break;
				case R.id.getcode_btn:
					// The number is read again on every tap and stored in the field that the
					// register button also refreshes before use.
					telephone=telephone_et.getText().toString().trim();
					if(Verification.v_PhoneNum(mActivity,telephone)){
						// The SMS of type "1" is requested only after the number passes
						// validation.
						sendSMS("1",telephone);
					}
					break;
				case R.id.no_invitationcode:
					// Fills the invitation field with a fixed code, which the user can still edit
					// before registering.
					invited_code_et.setText("S8FCKS23");
					break;
				case R.id.agreement:
					intent=new Intent(mActivity,AgreementActivity.class);
					startActivity(intent);
					break;
				case R.id.register_btn:
					telephone=telephone_et.getText().toString().trim();
					code=code_et.getText().toString().trim();
					password=password_et.getText().toString().trim();
					invited_code=invited_code_et.getText().toString().trim();
					//验证手机号码是否正确
					if(Verification.v_PhoneNum(mActivity,telephone)){
						// The checks run in order: phone, code, password, invitation code, then
						// the agreement flag. The first check that fails stops the chain, and only
						// the agreement check shows its toast from this method.
						if(Verification.v_code(mActivity,code)){
							if(Verification.v_password(mActivity,password)){
								//验证用户是否输入了邀请码
								if(Verification.v_invitedcode(mActivity,invited_code)){
									if(xieyi_checked){
										//发起注册
										registerMember(telephone,code,password,invited_code);
									}else{
										ToastUtils.showShort(mActivity,"只有接收注册协议才可注册");
									}
								}
							}
						}
					}
					break;
				case R.id.goto_login:
					intent=new Intent(context,LoginActivity.class);
					startActivity(intent);
					break;
			}
		}
	}

	/**
	 * Registers the member with the four values that have already passed validation, showing a
	 * loading dialog until a callback runs.
	 */
	private void registerMember(String telephone, String code, String password, String invited_code) {
		loadDialog= Tools.createLoadingDialog(mActivity,"提交中~请稍后...");
		loadDialog.show();
		RestClient.getInstance().registerMember(telephone,code,password,invited_code).enqueue(new Callback<BaseResponse<MemberExtBean>>() {
			@Override
			public void onResponse(Call<BaseResponse<MemberExtBean>> call, Response<BaseResponse<MemberExtBean>> response) {
				if (loadDialog!=null)
					loadDialog.dismiss();
				if(response.isSuccessful()){
					if(response.body().isSuccess()){
						MemberExtBean memberExtBean=response.body().getData();
						Member member=memberExtBean.getMember();
						// Saving login_state and the member's fields marks the user as signed in
						// for screens that read these preferences; commit writes them
						// synchronously before any screen closes.
						editor.putBoolean("login_state",true);
						editor.putString("member_id",member.getMember_id());
						editor.putString("telephone",member.getTelephone());
						editor.putString("nickname",member.getNickname());
						editor.putString("image_url", member.getImage_url());
						editor.putString("identity", member.getIdentity());
						editor.putString("invite_code", member.getInvite_code());
						editor.commit();
						// LoginActivity.instance is a static reference; that activity is finished
						// if it is set, and then this activity finishes too.
						if(LoginActivity.instance!=null){
							LoginActivity.instance.finish();
						}
						//关闭当前界面
						finish();
					}else{
						ToastUtils.showShort(context,response.body().getErrorMsg());
					}
				}else{
					ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
				}
			}

			@Override
			public void onFailure(Call<BaseResponse<MemberExtBean>> call, Throwable t) {
				if (loadDialog!=null)
					loadDialog.dismiss();
				ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
			}
		});
	}

	//发送验证码
	private void sendSMS(String type, String telephone) {
		loadDialog= Tools.createLoadingDialog(mActivity,"提交中~请稍后...");
		loadDialog.show();
		// The response body uses the raw BaseResponse type, so only its success flag and error
		// message are read.
		RestClient.getInstance().sendSMS(type,telephone).enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				if (loadDialog!=null)
					loadDialog.dismiss();
				if(response.isSuccessful()){
					if(response.body().isSuccess()){
						ToastUtils.showShort(mActivity,"提交成功！");
					}else{
						ToastUtils.showShort(mActivity,response.body().getErrorMsg());
					}
				}else{
					ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				if (loadDialog!=null)
					loadDialog.dismiss();
				ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
			}
		});
	}

}
