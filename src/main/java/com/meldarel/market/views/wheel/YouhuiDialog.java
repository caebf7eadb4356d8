/*
 * Adds no behaviour; the theme and layout resource go straight to CustomSureDialog.
 */
package com.meldarel.market.views.wheel;

import android.content.Context;

import com.meldarel.market.views.CustomSureDialog;

/**
 * 修改价格（优惠）对话框：CustomSureDialog 换了个名字，按钮由调用者在 show() 之后设置。
 */
public class YouhuiDialog extends CustomSureDialog {

    public YouhuiDialog(Context context, int theme, int resLayout) {
        super(context, theme, resLayout);
    }
}
