/*
 * Shows a caller-given view as a dialog pinned to the bottom of the screen, as wide as the screen
 * and as tall as its content, in the R.style.mystyle theme.
 */
package com.meldarel.market.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.meldarel.market.R;

/**
 * 底部弹出的对话框，内容是调用者给的 View（省市区选择）。
 */
public class LocationDialog extends Dialog {

    public LocationDialog(Context context, View content) {
        super(context, R.style.mystyle);
        setContentView(content);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
