/*
 * Hosts two collection tabs in one container and switches between them when their headers are
 * tapped. now_point from the launching intent, default 1, chooses the tab shown in setControl.
 * Header clicks call selectFragment with 1 or 2. selectFragment recolours both headers, toggles
 * the underlines and replaces content_layout's fragment with one created on first use and cached
 * in tab1 or tab2. Clicks first pass a fast-double-click check, so rapid repeats are dropped.
 */
package com.meldarel.market.activity.my;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.market.Fragment.MyCollect_DP_Fragment;
import com.meldarel.market.Fragment.MyCollect_SP_Fragment;
import com.meldarel.market.R;
import com.meldarel.market.application.MyApplication;
import com.meldarel.market.base.BaseFragmentActivity;
import com.meldarel.market.utils.TimeCommonUtils;

public class MyCollectActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private View view;
	private MyApplication application;
	private Context context;
	
	FragmentManager fragmentManager;   //fragment管理
	FragmentTransaction fragmentTransaction;	//fragment的开启
	/**
	 * Each is created on first selection and reused, so switching back shows the same fragment
	 * instance.
	 */
	Fragment tab1,tab2;			//两个界面
	int now_point;
	
	ImageView   back_icon;
	LinearLayout   content_layout;
	RelativeLayout  sp_layout, dp_layout;
	TextView   sp_tv, dp_tv;
	View   sp_line, dp_line;

	
	@Override
	protected void setContentView() {
		view = LayoutInflater.from(this).inflate(R.layout.mycollection, null);
		setContentView(view);
		context = this;
		application = MyApplication.getInstance();
		fragmentManager = getSupportFragmentManager(); 	
		// Defaults to 1; a value other than 1 or 2 matches no case, so the container stays empty
		// until a tab is tapped.
		now_point = getIntent().getIntExtra("now_point", 1);
	}

	@Override
	protected void setFindViewById() {
		back_icon = (ImageView)findViewById(R.id.back_icon);
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		sp_layout = (RelativeLayout) findViewById(R.id.sp_layout);
		dp_layout = (RelativeLayout) findViewById(R.id.dp_layout);
		sp_tv = (TextView) findViewById(R.id.sp_tv);
		dp_tv = (TextView) findViewById(R.id.dp_tv);
		sp_line = (View) findViewById(R.id.sp_line);
		dp_line = (View) findViewById(R.id.dp_line);
		
		
	}

	@Override
	protected void setListener() {
		back_icon.setOnClickListener(this);
		sp_layout.setOnClickListener(this);
		dp_layout.setOnClickListener(this);
	}

	@Override
	protected void setControl() {
		selectFragment(now_point);	
    }
	

	@Override
	public void onClick(View v) {
		// A click too soon after the previous one is dropped, including the back icon.
		if (!TimeCommonUtils.isFastDoubleClick()) {
			switch (v.getId()) {
		     case R.id.back_icon:
			    finish();
			    break;
		     case R.id.sp_layout:
			     selectFragment(1);
			     break;
		     case R.id.dp_layout:
			     selectFragment(2);
			     break;	
			}  		
		}
	}
    
	 
	private void selectFragment(int i) {
		switch (i) {
	     case 1:
	    	 // Red marks the selected header and tx_tv1 the other; the underline shows only under
	    	 // the selected one.
	    	 sp_tv.setTextColor(getResources().getColor(R.color.red));
	    	 dp_tv.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 sp_line.setVisibility(View.VISIBLE);
	    	 dp_line.setVisibility(View.GONE);	    	 
	    	 fragmentTransaction = fragmentManager.beginTransaction();
			 if (tab1==null) tab1 = new MyCollect_SP_Fragment();
			 // replace removes whatever fragment content_layout holds and adds the cached tab1
			 // again.
			 fragmentTransaction.replace(R.id.content_layout, tab1);
			 fragmentTransaction.commit();
		     break;
	     case 2:
	    	 sp_tv.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dp_tv.setTextColor(getResources().getColor(R.color.red));
	    	 sp_line.setVisibility(View.GONE);
	    	 dp_line.setVisibility(View.VISIBLE);	    	 		    		
	    	 fragmentTransaction = fragmentManager.beginTransaction();
			 if (tab2==null) tab2 = new MyCollect_DP_Fragment();
			 fragmentTransaction.replace(R.id.content_layout, tab2);
			 fragmentTransaction.commit();
		     break;
	  
		}
	}

}
