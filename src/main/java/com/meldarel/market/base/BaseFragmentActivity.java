/*
 * Gives FragmentActivity subclasses the same fixed setup order as BaseActivity, run once per
 * onCreate with mActivity set first.
 */
package com.meldarel.market.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 承载 Fragment 的界面基类，与 BaseActivity 相同的模板。
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView();
        setFindViewById();
        setListener();
        setControl();
    }

    /**
     * It takes no arguments, so the subclass must set its own layout here.
     */
    protected abstract void setContentView();

    protected abstract void setFindViewById();

    protected abstract void setListener();

    protected abstract void setControl();
}
