/*
 * Subclasses can rely on their views being set in setContentView before setFindViewById looks them
 * up, and on mActivity already being this in every step.
 */
package com.meldarel.market.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 所有界面的基类：先设置 mActivity，再依次调用 setContentView、setFindViewById、setListener、setControl。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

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
     * It takes no arguments, so the subclass must itself call Activity's setContentView with its
     * layout.
     */
    protected abstract void setContentView();

    protected abstract void setFindViewById();

    protected abstract void setListener();

    protected abstract void setControl();
}
