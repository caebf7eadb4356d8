/*
 * Sets the title and content texts once the parent dialog's onCreate has run.
 */
package com.meldarel.market.views;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.meldarel.market.R;

/**
 * 确认对话框：CustomSureDialog 的布局加上标题和内容，按钮由调用者在 show() 之后设置。
 */
public class CustomDialog extends CustomSureDialog {

    private String title;
    private String content;

    public CustomDialog(Context context, int theme, int resLayout, String title, String content) {
        super(context, theme, resLayout);
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After the parent's onCreate returns, the dialog's content must hold title_tv and
        // content_tv. Otherwise findViewById yields null and setText throws.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_tv)).setText(title);
        ((TextView) findViewById(R.id.content_tv)).setText(content);
    }
}
