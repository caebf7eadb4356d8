/*
 * A Dialog that inflates a layout resource given to its constructor and sets it as content in
 * onCreate. The content is 80% of the screen width, with height wrapping its content.
 */
package com.meldarel.market.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class CustomSureDialog extends Dialog implements View.OnClickListener {

	public static final int TOAST_TIME = 1000;
	TextView content_tv;
	private Button sure_btn;
	private int check_count = 0;
	private String content = "";
	/**
	 * Inflated in onCreate and set by the two- and three-argument constructors.
	 */
	int layoutRes;// 布局文件
	Context context;

	public CustomSureDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomSureDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
	}

	public CustomSureDialog(Context context, int theme, int resLayout) {
		// The theme goes straight to Dialog, and the layout is applied later in onCreate.
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		// A 1080-pixel-wide display gives (int)(1080 * 0.8) = 864 pixels, and the cast drops any
		// fraction.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (width * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflate = LayoutInflater.from(context);
		// The view is inflated with a null root, so the params passed to setContentView decide its
		// size rather than the layout's own root params.
		View view = inflate.inflate(layoutRes, null);
		setContentView(view, params);

	}

	@Override
	public void onClick(View v) {
	}

}
