/*
 * Starts MainActivity with now_point 0 and then finishes itself, so pressing back in MainActivity
 * does not return here.
 */
package com.meldarel.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动入口：打开首页并检查更新（now_point 为 0），然后关闭自己。
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class).putExtra("now_point", 0));
        finish();
    }
}
