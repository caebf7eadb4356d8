/*
 * Signs a member in by phone number and password and saves the returned profile in shared
 * preferences. The views looked up in setFindViewById must exist before setListener wires them,
 * and every click goes through onClick. A login tap trims both fields and validates them, then
 * checkLogin sends an asynchronous request. On success the member data and a login_state flag of
 * true are saved and the screen closes; otherwise a toast shows the server's message or a generic
 * error.
 */
package com.meldarel.market.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.meldarel.market.utils.Verification;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 
 * @ClassName: LoginActivity
 * @Description: 登录界面
 *
 */
public class LoginActivity extends BaseActivity {

	private Context context;
	private ImageView back_icon;
	private View view;
	String telephone = "", password = "";
	private TextView find_password;
	private Button login_btn;
	private EditText telephone_et, password_et;
	private MyApplication application;
	private TextView register;

	public static LoginActivity instance = null;
	/**
	 * Editor obtained once in setContentView and reused later by the response callback to write
	 * the login data.
	 */
	SharedPreferences.Editor editor;

	private Intent intent;

	@Override
	protected void setContentView() {
		view = LayoutInflater.from(this).inflate(R.layout.activity_login, null);
		setContentView(view);
		context = this;
		instance = this;
		application = MyApplication.getInstance();
		editor = SPFUtil.getEditor(mActivity);

	}

	@Override
	protected void setFindViewById() {
		back_icon = (ImageView) findViewById(R.id.back_icon);
		telephone_et = (EditText) findViewById(R.id.telephone_et);
		password_et = (EditText) findViewById(R.id.password_et);
		login_btn = (Button) findViewById(R.id.login_btn);
		find_password = (TextView) findViewById(R.id.find_password);

		register = (TextView) findViewById(R.id.register);

	}

	@Override
	protected void setListener() {
		back_icon.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		find_password.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	@Override
	protected void setControl() {

	}

	@Override
	public void onClick(View v) {
		// Clicks are handled only when isFastDoubleClick returns false; otherwise none of the
		// branches below run.
		if (!TimeCommonUtils.isFastDoubleClick())

			switch (v.getId()) {
			case R.id.back_icon:
				finish();
				break;
			case R.id.login_btn:
				 telephone = telephone_et.getText().toString().trim();
				 password = password_et.getText().toString().trim();
				// Because of &&, the password check is skipped when the phone number fails, and
				// the request is sent only when both checks pass.
				if (Verification.v_PhoneNum(mActivity, telephone) && Verification.v_password(mActivity, password)) {
					checkLogin(telephone, password);
				}
				break;
			case R.id.find_password:
				Intent fpw = new Intent(mActivity, ForgetPasswordActivity.class);
				startActivity(fpw);
				break;
			case R.id.register:
				intent = new Intent(context, RegisterActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
	}

	private void checkLogin(String telephone,String password){

		// The call is enqueued asynchronously, so onClick returns at once and the result arrives
		// later in one of the two callbacks below.
		RestClient.getInstance().checkLogin(telephone, password).enqueue(new Callback<BaseResponse<MemberExtBean>>() {
			@Override
			public void onResponse(Call<BaseResponse<MemberExtBean>> call, Response<BaseResponse<MemberExtBean>> response) {
				if (response.isSuccessful()){
					if (response.body().isSuccess()){

						MemberExtBean memberExtBean = response.body().getData();	

						Member member=memberExtBean.getMember();

						// All keys are staged on the shared editor and written together by commit,
						// which writes synchronously, before finish closes the screen.
						// MainActivity reads login_state and member_id from the same preferences
						// when it resumes.
						editor.putBoolean("login_state", true);
						editor.putString("member_id", member.getMember_id());
						editor.putString("telephone", member.getTelephone()); 
						editor.putString("nickname", member.getNickname());
						editor.putString("fullname", member.getFullname());
						editor.putString("image_url", member.getImage_url());
						editor.putString("image", member.getImage());
						editor.putString("identity", member.getIdentity());
						editor.putString("invite_code", member.getInvite_code());
						editor.commit();
						finish();

					}else{
						// The HTTP call succeeded but the login was rejected, so the server's
						// error text is shown and the screen stays open for another try.
						ToastUtils.showShort(mActivity, response.body().getErrorMsg());
					}
				}else{
					ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
				}
			}
			@Override
			public void onFailure(Call<BaseResponse<MemberExtBean>> call, Throwable t) {
				// Network or conversion failures land here and get the same generic message as an
				// HTTP error.
				ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
			}
		});
	}

}
