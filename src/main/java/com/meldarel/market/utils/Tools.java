/*
 * UI and number helpers: a loading dialog built in code that cannot be cancelled, a two-decimal
 * formatter, and an alert with one confirm button.
 */
package com.meldarel.market.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.math.BigDecimal;

public class Tools {

    /**
     * 加载对话框（转圈加文字），只创建不显示。
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 20 dp converted to pixels, e.g. 60 px at density 3; the cast truncates.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView tipText = new TextView(context);
        tipText.setText(msg);
        layout.addView(tipText);
        Dialog loadingDialog = new Dialog(context);
        // requestWindowFeature must come before setContentView, or the framework throws.
        loadingDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout);
        return loadingDialog;
    }

    public static Dialog LoadingDialog(Context context, String msg) {
        return createLoadingDialog(context, msg);
    }

    /**
     * 保留两位小数，小数点为“.”，无分组。
     */
    public static String format_decimal_point_two(double value) {
        // Going through String.valueOf avoids the binary expansion of the double, so 2.675 rounds
        // half up to 2.68 rather than 2.67. NaN or infinity makes the constructor throw
        // NumberFormatException.
        return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 提示对话框，cancelable 表示能否点外部或返回键取消。
     */
    public static AlertDialog alert(Context context, String msg, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton("确定", null)
                .create();
        // The dialog is shown before it is returned, and its button only dismisses it.
        dialog.show();
        return dialog;
    }
}
