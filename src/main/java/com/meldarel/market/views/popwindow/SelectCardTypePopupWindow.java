/*
 * Builds a full-width popup from the card-type layout and gives one caller listener all three
 * buttons, so that listener tells them apart by view id.
 */
package com.meldarel.market.views.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.meldarel.market.R;

/**
 * 选择银行卡类型的底部弹窗：信用卡、储蓄卡、取消三个按钮都交给调用者的监听，由调用者关闭弹窗。
 */
public class SelectCardTypePopupWindow extends PopupWindow {

    public SelectCardTypePopupWindow(Context context, View.OnClickListener itemsOnClick) {
        View view = View.inflate(context, R.layout.popwindow_card_type, null);
        view.findViewById(R.id.credit_card_btn).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.debit_card_btn).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.card_type_cancel_btn).setOnClickListener(itemsOnClick);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // On older platform versions a PopupWindow without a background ignores outside touches; a
        // fully transparent colour keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
