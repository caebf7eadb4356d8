package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Ping++ SDK's PaymentActivity (no registry serves the SDK, and a payment
 * service can't be had here). It takes the charge under EXTRA_CHARGE and answers at once, as the
 * SDK does, with RESULT_OK and "pay_result"/"error_msg": always unpaid ("fail"). It marks
 * nothing paid anywhere.
 */
public class PaymentActivity extends Activity {

    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", "fail");
        data.putExtra("error_msg", getIntent().getStringExtra(EXTRA_CHARGE) == null
                ? "支付信息有误，未支付" : "支付服务不可用，未支付");
        setResult(RESULT_OK, data);
        finish();
    }
}
