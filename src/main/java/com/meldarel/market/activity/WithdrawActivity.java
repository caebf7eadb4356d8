/*
 * Lets a member withdraw money to a bank card. setControl first asks the server, for the member_id
 * read from shared preferences, how much can be withdrawn. That amount fills the input, becomes
 * the upper bound yue, and decides whether the submit button is enabled. A card is chosen in
 * MyBankListTiXianActivity and returned through onActivityResult. On submit the card and amount
 * are checked, and saveCashout sends the request and closes the screen on success. A text watcher
 * keeps the input to at most two decimals with no stray leading zero.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.activity.my.MyBankListTiXianActivity;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.externalBean.ConfirmCashoutExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WithdrawActivity extends BaseActivity {

    private ImageView back_icon;
    private RelativeLayout bank_rl;
    private LinearLayout bank_info_ll;
    private ImageView bankicon_iv;
    private TextView bankname_tv;
    private TextView banknumber_tv;
    private TextView tip_tv;
    private TextView all_price_tv;
    private Button tixian_btn;//提现btn
    private EditText money_et;
    /**
     * Stays empty until a card is returned. Submit treats any id shorter than two characters as no
     * card chosen.
     */
    private String bankcard_id = "";
    private String member_id = "";
    private String money_str;
    /**
     * The largest amount that may be submitted. It stays 0 until confirmCashout succeeds, and is
     * set back to 0 when parsing fails, so every positive amount is rejected in those cases.
     */
    double yue;

    /**
     * Shared by both requests. Each call replaces it with a new dialog, and the callbacks dismiss
     * whichever one is current.
     */
    Dialog loadDialog;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_withdraw);
        member_id = SPFUtil.getString(WithdrawActivity.this, "member_id");
    }

    @Override
    protected void setFindViewById() {
        back_icon = (ImageView) findViewById(R.id.back_icon);
        bank_info_ll = (LinearLayout) findViewById(R.id.bank_info_ll);
        tip_tv = (TextView) findViewById(R.id.tip_tv);
        all_price_tv = (TextView) findViewById(R.id.all_price_tv);
        bankicon_iv = (ImageView) findViewById(R.id.bankicon_iv);
        bankname_tv = (TextView) findViewById(R.id.bankname_tv);
        banknumber_tv = (TextView) findViewById(R.id.banknumber_tv);
        bank_rl = (RelativeLayout) findViewById(R.id.bank_rl);
        money_et = (EditText) findViewById(R.id.money_et);
        tixian_btn = (Button) findViewById(R.id.tixian_btn);
    }

    @Override
    protected void setListener() {
        back_icon.setOnClickListener(this);
        bank_rl.setOnClickListener(this);
        tixian_btn.setOnClickListener(this);
    }

    @Override
    protected void setControl() {
        // The watcher is added before the fetch, so the amount the server returns also passes
        // through it when setText is called.
        money_et.addTextChangedListener(m_textwatcher);
        confirmCashout(member_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.bank_rl:
                Intent intent = new Intent(mActivity, MyBankListTiXianActivity.class);
                // The request code 1001 is matched again in onActivityResult.
                startActivityForResult(intent, 1001);
                break;
            case R.id.tixian_btn:
                String money_str = money_et.getText().toString().trim();
                if (bankcard_id.length() < 2) {
                    ToastUtils.showShort(mActivity, "请选择银行卡~");
                    break;
                }
                double money_d = 0.0;
                try {
                    // Double.valueOf throws on empty or non-numeric text, and the catch below
                    // shows the "amount input error" toast.
                    money_d = Double.valueOf(money_str);
                    // With yue = 100, 100 and 0.01 pass while 0, -5 and 100.01 are rejected. NaN
                    // fails both comparisons and is rejected too.
                    if (!(money_d > 0 && money_d <= yue)) {
                        ToastUtils.showShort(mActivity, "请输入正确的金额~");
                        break;
                    }
                    // The amount is turned into text by the two-decimal helper and parsed back to
                    // a double before it is sent.
                    String moneyStr = Tools.format_decimal_point_two(money_d);
                    saveCashout(bankcard_id, Double.valueOf(moneyStr), member_id);
                } catch (Exception e) {
                    ToastUtils.showShort(mActivity, "金额输入有误~");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a null Intent is filtered out; the result code is not checked, so any returned
        // Intent updates the card.
        if (data != null) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case 1001:
                    tip_tv.setVisibility(View.GONE);
                    bank_info_ll.setVisibility(View.VISIBLE);
                    // Missing extras default to "", which leaves bankcard_id too short and keeps
                    // submit blocked.
                    bankcard_id = bundle.getString("bankcard_id", "");
                    String icon_url = bundle.getString("icon_url", "");
                    String bank_name = bundle.getString("bank_name", "");
                    String temp = bundle.getString("temp", "");
                    ImageLoader.load(mActivity, icon_url, bankicon_iv);
                    bankname_tv.setText(bank_name);
                    banknumber_tv.setText(temp);
                    break;
            }
        }
    }

    //监控输入框的变化
    TextWatcher m_textwatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is cut to two decimals. For "12.345" the dot is at index 2 and the length
            // is 6, so 6 - 1 - 2 = 3 > 2 and the text becomes "12.34" with the cursor at the end.
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    money_et.setText(s);
                    money_et.setSelection(s.length());
                }
            }
            // A lone "." becomes "0." with the cursor after the dot.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                money_et.setText(s);
                money_et.setSelection(2);
            }

            // A leading zero that is not followed by a dot is reduced to "0", so "05" becomes "0"
            // while "0.5" is kept. Each setText calls this method again, but the corrected text
            // passes the checks, so it stops.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    money_et.setText(s.subSequence(0, 1));
                    money_et.setSelection(1);
                }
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
     * 保存提现信息
     */
    private void saveCashout(String bankcard_id, double cash_out, String member_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().saveCashout(bankcard_id, cash_out, member_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                // An HTTP failure and a failure reported in the body are handled apart. Only the
                // body's error text reaches the user in the second case, and only full success
                // closes the screen.
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "提现成功");
                        finish();
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    /**
     * 提现信息
     */
    private void confirmCashout(String member_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().confirmCashout(member_id).enqueue(new Callback<BaseResponse<ConfirmCashoutExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<ConfirmCashoutExtBean>> call, Response<BaseResponse<ConfirmCashoutExtBean>> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.isSuccessful()) {
                        if (response.body().isSuccess()) {
                            ConfirmCashoutExtBean confirmCashoutExtBean = response.body().getData();
                            // The withdrawable amount is used both as the default input and, just
                            // below, as the bound yue.
                            money_et.setText(confirmCashoutExtBean.getCanOperate_cashout());
                            // Shows the account balance and the frozen amount, which comes from
                            // the unhandled cash-out field.
                            all_price_tv.setText("当前账户余额¥" + confirmCashoutExtBean.getBalance() + ",冻结金额¥" + confirmCashoutExtBean.getUnhandled_cashout());
                            try {
                                yue = Double.parseDouble(confirmCashoutExtBean.getCanOperate_cashout());
                            } catch (Exception e) {
                                yue = 0;
                                ToastUtils.showShort(mActivity, "获取余额异常~");
                            }
                            // A zero amount, either from the server or after a parse failure,
                            // disables the button. Any other value enables it and gives it the
                            // normal selector background.
                            if (0 == yue) {
                                tixian_btn.setEnabled(false);
                            } else {
                                tixian_btn.setEnabled(true);
                                tixian_btn.setBackgroundResource(R.drawable.common_btn_selector);
                            }
                        } else {
                            // When the server reports an error, the button is disabled and its
                            // error message is shown.
                            tixian_btn.setEnabled(false);
                            ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                        }
                    } else {
                        tixian_btn.setEnabled(false);
                        ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<ConfirmCashoutExtBean>> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                // On a network failure the button is disabled, so no withdrawal can be sent
                // without a known bound.
                tixian_btn.setEnabled(false);
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }


}
