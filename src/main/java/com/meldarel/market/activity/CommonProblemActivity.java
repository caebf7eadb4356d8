/*
 * Shows the common-problems screen from its layout, looks up its back icon and web view, and
 * closes when the back icon is tapped.
 */
package com.meldarel.market.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.meldarel.market.R;
import com.meldarel.market.application.MyApplication;
import com.meldarel.market.base.BaseActivity;

/**
 * story about 常见问题
 */
public class CommonProblemActivity extends BaseActivity {

    private View view;
    private Context context;
    private MyApplication application;
    private ImageView back_icon;//返回
    private WebView webview;

    @Override
    protected void setContentView() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_common_problem, null);
        setContentView(view);
        context = this;
        application = MyApplication.getInstance();
    }

    @Override
    protected void setFindViewById() {
        back_icon = (ImageView) findViewById(R.id.back_icon);
        webview = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void setListener() {
        // The activity itself is the listener, so the tap arrives in onClick below.
        back_icon.setOnClickListener(this);
    }

    @Override
    protected void setControl() {

    }

    /**
     * The back icon is the only view given this listener, so only that case is reached through
     * this class's own wiring.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_icon://返回
                finish();
                break;
            default:
                break;
        }
    }



}
