/*
 * Resets a member's password using a phone verification code. The get-code button checks the phone
 * number and asks the server to send an SMS. The confirm button re-reads all four fields and
 * checks phone, code, password and the repeated password in turn. Each check takes the activity,
 * and the chain stops at the first one that returns false. Only when all pass is the reset request
 * sent, and a body reporting success closes the screen. The same type value goes with both the SMS
 * request and the reset request.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.meldarel.market.R;
import com.meldarel.market.application.MyApplication;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.externalBean.MemberExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;
import com.meldarel.market.utils.Verification;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * story about 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity {

    private View view;
    private Context context;
    private MyApplication application;
    //加载框
    Dialog loadDialog;
    private ImageView back_icon;//返回
    private EditText telephone_et;//手机号
    private Button getcode_btn;//获取验证码
    private EditText code_et;//验证码
    private EditText password_et;//密码
    private EditText re_password_et;//确认密码
    private Button confirm_btn;//确定
    /**
     * These hold the last values read from the fields; each click re-reads them, so edits made
     * after requesting a code are used.
     */
    String telephone = "";
    String password = "";
    String code = "";
    String re_password = "";
    /**
     * Sent unchanged with both sendSMS and the reset call; nothing in this class changes it.
     */
    String type = "2";

    @Override
    protected void setContentView() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_forget_password, null);
        setContentView(view);
        context = this;
        application = MyApplication.getInstance();
    }

    @Override
    protected void setFindViewById() {
        back_icon = (ImageView) findViewById(R.id.back_icon);
        telephone_et = (EditText) findViewById(R.id.telephone_et);
        getcode_btn = (Button) findViewById(R.id.getcode_btn);
        code_et = (EditText) findViewById(R.id.code_et);
        password_et = (EditText) findViewById(R.id.password_et);
        re_password_et = (EditText) findViewById(R.id.re_password_et);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
    }

    @Override
    protected void setListener() {
        getcode_btn.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
        back_icon.setOnClickListener(this);
    }

    @Override
    protected void setControl() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_icon://返回
                finish();
                break;
            case R.id.getcode_btn://获取验证码
                // An invalid number stops here, before any dialog or request.
                telephone = telephone_et.getText().toString().trim();
                if(Verification.v_PhoneNum(mActivity,telephone)){
                    sendSMS(type,telephone);
                }
                break;
            case R.id.confirm_btn://确定
                // The phone number is read again, so the reset uses what is in the field now,
                // which may differ from the number the code was sent to.
                telephone = telephone_et.getText().toString().trim();
                code = code_et.getText().toString().trim();
                password = password_et.getText().toString().trim();
                re_password = re_password_et.getText().toString().trim();
                if(Verification.v_PhoneNum(mActivity,telephone)){
                    if (Verification.v_code(mActivity,code)){
                        if (Verification.v_password(mActivity,password)){
                            // Nested so that only the first failing check acts; for example, a
                            // valid phone with an empty code never reaches the password checks.
                            if (Verification.v_surepassword(mActivity,password,re_password)){
                                updateOrSearchMemberPassword(telephone,code,password,type);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateOrSearchMemberPassword(String telephone,String code,String password,String type) {
        // Unlike sendSMS, this request shows no loading dialog, so its outcomes are reported only
        // through toasts.
        RestClient.getInstance().updateOrSearchMemberPassword(telephone,code,password,type).enqueue(new Callback<BaseResponse<MemberExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<MemberExtBean>> call, Response<BaseResponse<MemberExtBean>> response) {
                if (response.isSuccessful()){
                    // Only a body reporting success closes the screen; a failing body shows the
                    // server's own message and keeps the filled fields for another try.
                    if (response.body().isSuccess()){
                        ToastUtils.showShort(mActivity,"修改成功！");
                        finish();
                    }else{
                        ToastUtils.showShort(mActivity,response.body().getErrorMsg());
                    }
                }else{
                    ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<MemberExtBean>> call, Throwable t) {
                ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    private void sendSMS(String type,String telephone) {
        // This dialog covers only the SMS request and is dismissed in both callbacks.
        loadDialog = Tools.createLoadingDialog(mActivity, "提交中~请稍后...");
        loadDialog.show();
        // The raw BaseResponse type is used because no data payload is read; only isSuccess and
        // getErrorMsg are called.
        RestClient.getInstance().sendSMS(type,telephone).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog!=null){
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()){
                    // A successful send only shows a toast; the button is left as it is, and the
                    // user types the received code into the code field.
                    if (response.body().isSuccess()){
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
                if (loadDialog!=null){
                    loadDialog.dismiss();
                }
                // Network or conversion failures land here with the same generic message as an
                // HTTP error.
                ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
            }
        });
    }


}
