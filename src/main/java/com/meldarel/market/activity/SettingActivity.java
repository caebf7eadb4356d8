/*
 * Settings screen that routes every row tap through one onClick switch: address, bank card and
 * password rows open other activities, while clear-cache and logout first show a confirm dialog.
 * setFindViewById must run before setListener, because setListener attaches this activity as the
 * click listener to the views it looked up. Logout clears the preferences editor taken in
 * setContentView, turns the push agent off if it is on, marks first_use false and returns to the
 * login screen.
 */
package com.meldarel.market.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldarel.market.R;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.views.CustomDialog;
import com.umeng.message.PushAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener {


    private View view;
    private ImageView back_icon;
    private RelativeLayout address, my_bank_card, change_password, rate, clear_cache;
    private Button logout_btn;
    private Intent intent;
    /**
     * Editor over the app's shared preferences, taken in setContentView; logout uses it to wipe
     * every stored key.
     */
    SharedPreferences.Editor editor;
    /**
     * One field shared by both confirm dialogs; the button listeners read it when clicked, so they
     * cancel the dialog that was shown last.
     */
    CustomDialog dialog;
    private PushAgent mPushAgent;

    @Override
    protected void setContentView() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
        setContentView(view);
        editor = SPFUtil.getEditor(this);
        mPushAgent = PushAgent.getInstance(this);
    }

    @Override
    protected void setFindViewById() {
        back_icon = (ImageView) findViewById(R.id.back_icon);
        address = (RelativeLayout) findViewById(R.id.address);
        my_bank_card = (RelativeLayout) findViewById(R.id.my_bank_card);
        change_password = (RelativeLayout) findViewById(R.id.change_password);
        rate = (RelativeLayout) findViewById(R.id.rate);
        clear_cache = (RelativeLayout) findViewById(R.id.clear_cache);
        logout_btn = (Button) findViewById(R.id.logout_btn);
    }

    @Override
    protected void setListener() {
        back_icon.setOnClickListener(this);
        address.setOnClickListener(this);
        my_bank_card.setOnClickListener(this);
        change_password.setOnClickListener(this);
        rate.setOnClickListener(this);
        clear_cache.setOnClickListener(this);
        logout_btn.setOnClickListener(this);
    }

    @Override
    protected void setControl() {

    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.address://收货地址
                intent = new Intent(mActivity,ReceivingAddressActivity.class);
                // Opens the address list with need_click set to false; that activity reads the
                // flag.
                intent.putExtra("need_click",false);
                startActivity(intent);
                break;
            case R.id.my_bank_card://银行卡
                intent = new Intent(mActivity,BankActivity.class);
                startActivity(intent);
                break;
            case R.id.change_password:
                intent = new Intent(mActivity, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.rate:
                break;
            case R.id.clear_cache:

                dialog = new CustomDialog(mActivity,R.style.mystyle,R.layout.customdialog,"提示","您确定清除缓存?");
                dialog.show();
                // The buttons are looked up on the dialog after show(), from the customdialog
                // layout it was built with.
                Button confirm_btn = (Button) dialog.findViewById(R.id.confirm_btn);
                confirm_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        dialog.cancel();
                    }
                });
                Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.cancel();
                    }
                });
                break;
            case R.id.logout_btn:
                dialog = new CustomDialog(mActivity,R.style.mystyle,R.layout.customdialog,"退出","您确定退出重新登录?");
                dialog.show();
                // Reuses the confirm_btn and cancel_btn locals declared in the clear_cache case: a
                // switch body is one scope, so they are visible here but must be assigned again.
                confirm_btn = (Button) dialog.findViewById(R.id.confirm_btn);
                confirm_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.cancel();
                        // commit() writes the cleared preferences synchronously, before the login
                        // screen starts.
                        editor.clear().commit();
                        /**
                         * 调用Disable方法取消注册的消息处理服务，取消自定义消息处理
                         */
                        if(mPushAgent.isEnabled()){
                            mPushAgent.disable();
                        }
                        // Runs after the clear above, so the clear cannot erase it if both use the
                        // same preferences file.
                        SPFUtil.setBoolean(mActivity,"first_use",false);
                        Intent intent = new Intent(mActivity,LoginActivity.class);
                        // With CLEAR_TOP, if a LoginActivity is already in the task, the
                        // activities above it are closed; finish() then drops this screen too.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
                cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.cancel();
                    }
                });
                break;

            default:
                break;
        }

    }


}
