/*
 * Hosts six order-list fragments in one container, chosen by a row of header buttons. On setup it
 * reads now_point (default 1) and shows a toast if no network connection is reported; setup
 * continues either way. setControl shows that tab. onClick maps each button to an index from 1 to
 * 6 and calls selectFragment. selectFragment colours the chosen button red and the rest tx_tv1,
 * then replaces content_layout's fragment with an instance created on first use and cached in tab1
 * to tab6. isNetworkAvailable scans every network entry and reports true at the first connected
 * one.
 */
package com.meldarel.market.activity.my;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldarel.market.Fragment.MyOrders_All_Fragment;
import com.meldarel.market.Fragment.MyOrders_DFH_Fragment;
import com.meldarel.market.Fragment.MyOrders_DFK_Fragment;
import com.meldarel.market.Fragment.MyOrders_DJD_Fragment;
import com.meldarel.market.Fragment.MyOrders_DPJ_Fragment;
import com.meldarel.market.Fragment.MyOrders_DSH_Fragment;
import com.meldarel.market.R;
import com.meldarel.market.base.BaseFragmentActivity;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;

public class MyOrdersActivity extends BaseFragmentActivity implements View.OnClickListener {


	private View view;
	
	FragmentManager fragmentManager;   //fragment管理
	FragmentTransaction fragmentTransaction;	//fragment的开启
	/**
	 * Indexed 1 to 6 in selectFragment; each is created once and reused on later switches.
	 */
	Fragment tab1,tab2,tab3,tab4,tab5,tab6;			//六个界面
	int now_point;
	
	ImageView   back_icon;
	LinearLayout   content_layout;
	Button all_bt, djd_bt, dfk_bt, dfh_bt, dsh_bt, dpj_bt;

	@Override
	protected void setContentView() {
		view = LayoutInflater.from(this).inflate(R.layout.myorders, null);
		setContentView(view);
		fragmentManager = getSupportFragmentManager(); 	
		// Defaults to 1; a value outside 1 to 6 matches no case, so no fragment is shown until a
		// button is tapped.
		now_point = getIntent().getIntExtra("now_point", 1);
		// Only warns; the fragments are still set up and left to their own loading.
		if (!isNetworkAvailable(this)) {
			ToastUtils.showShort(mActivity, "当前没有可用网络");
		}
	}

	@Override
	protected void setFindViewById() {
		back_icon = (ImageView)findViewById(R.id.back_icon);
		all_bt = (Button)findViewById(R.id.all_bt);
		djd_bt = (Button)findViewById(R.id.djd_bt);
		dfk_bt = (Button)findViewById(R.id.dfk_bt);
		dfh_bt = (Button)findViewById(R.id.dfh_bt);
		dsh_bt = (Button)findViewById(R.id.dsh_bt);
		dpj_bt = (Button)findViewById(R.id.dpj_bt);
		content_layout = (LinearLayout) findViewById(R.id.content_layout);

	}

	@Override
	protected void setListener() {
		back_icon.setOnClickListener(this);
		all_bt.setOnClickListener(this);
		djd_bt.setOnClickListener(this);
		dfk_bt.setOnClickListener(this);
		dfh_bt.setOnClickListener(this);
		dsh_bt.setOnClickListener(this);
		dpj_bt.setOnClickListener(this);
		
	}

	@Override
	protected void setControl() {
		selectFragment(now_point);
    }
	

	@Override
	public void onClick(View v) {
		// Rapid repeat clicks are dropped, so a double tap does not run two transactions.
		if (!TimeCommonUtils.isFastDoubleClick()) {
			switch (v.getId()) {
		     case R.id.back_icon:
			    finish();
			    break;
		     case R.id.all_bt:
			     selectFragment(1);
			     break;
		     case R.id.djd_bt:
				 selectFragment(2);
				 break;
		     case R.id.dfk_bt:
			     selectFragment(3);
			     break;	
		     case R.id.dfh_bt:
			     selectFragment(4);
			     break;	
		     case R.id.dsh_bt:
			     selectFragment(5);
			     break;
		     case R.id.dpj_bt:
			     selectFragment(6);
			     break;	
			}  		
		}
	}
    
	 
	/**
	 * Each case sets all six button colours, so the previous highlight is always cleared; e.g.
	 * selectFragment(3) turns dfk_bt red and the other five tx_tv1, then shows tab3.
	 */
	private void selectFragment(int i) {
		switch (i) {
	     case 1:
	    	 all_bt.setTextColor(getResources().getColor(R.color.red));
	    	 djd_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dfk_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dfh_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dsh_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dpj_bt.setTextColor(getResources().getColor(R.color.tx_tv1));	    	 
	    	 // A new transaction is begun for each switch, since a committed transaction cannot be
	    	 // reused.
	    	 fragmentTransaction = fragmentManager.beginTransaction();
			 if (tab1==null) tab1 = new MyOrders_All_Fragment();
			 fragmentTransaction.replace(R.id.content_layout, tab1);
			 fragmentTransaction.commit();
		     break;
	     case 2:
	    	 all_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 djd_bt.setTextColor(getResources().getColor(R.color.red));
	    	 dfk_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dfh_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dsh_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dpj_bt.setTextColor(getResources().getColor(R.color.tx_tv1));	    	 		    		
	    	 fragmentTransaction = fragmentManager.beginTransaction();
			 if (tab2==null) tab2 = new MyOrders_DJD_Fragment();
			 fragmentTransaction.replace(R.id.content_layout, tab2);
			 fragmentTransaction.commit();
		     break;
	     case 3:
	    	 all_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 djd_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dfk_bt.setTextColor(getResources().getColor(R.color.red));
	    	 dfh_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dsh_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dpj_bt.setTextColor(getResources().getColor(R.color.tx_tv1));	    	 		    		
	    	 fragmentTransaction = fragmentManager.beginTransaction();
			 if (tab3==null) tab3 = new MyOrders_DFK_Fragment();
			 fragmentTransaction.replace(R.id.content_layout, tab3);
			 fragmentTransaction.commit();
		     break;
	     case 4:
	    	 all_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 djd_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dfk_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dfh_bt.setTextColor(getResources().getColor(R.color.red));
	    	 dsh_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dpj_bt.setTextColor(getResources().getColor(R.color.tx_tv1));	    	 		    		
	    	 fragmentTransaction = fragmentManager.beginTransaction();
			 if (tab4==null) tab4= new MyOrders_DFH_Fragment();
			 fragmentTransaction.replace(R.id.content_layout, tab4);
			 fragmentTransaction.commit();
		     break;
	     case 5:
	    	 all_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 djd_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dfk_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dfh_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dsh_bt.setTextColor(getResources().getColor(R.color.red));
	    	 dpj_bt.setTextColor(getResources().getColor(R.color.tx_tv1));	    	 		    		
	    	 fragmentTransaction = fragmentManager.beginTransaction();
			 if (tab5==null) tab5 = new MyOrders_DSH_Fragment();
			 fragmentTransaction.replace(R.id.content_layout, tab5);
			 fragmentTransaction.commit();
		     break;
	     case 6:
	    	 all_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 djd_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dfk_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dfh_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dsh_bt.setTextColor(getResources().getColor(R.color.tx_tv1));
	    	 dpj_bt.setTextColor(getResources().getColor(R.color.red));	    	 		    		
	    	 fragmentTransaction = fragmentManager.beginTransaction();
			 if (tab6==null) tab6 = new MyOrders_DPJ_Fragment();
			 fragmentTransaction.replace(R.id.content_layout, tab6);
			 fragmentTransaction.commit();
		     break;	     
		}
	}
	
	/**
	 * Returns false when the connectivity service is missing, when there are no entries or when
	 * none is connected; otherwise it returns true at the first CONNECTED entry.
	 */
	public boolean isNetworkAvailable(Context context) {      
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);      
				if (connectivityManager == null) {      
				return false;      
				}else {      
				NetworkInfo [] net_info = connectivityManager.getAllNetworkInfo();      
				if (net_info != null) {      
				for (int i = 0; i < net_info.length; i++) {      
				// Each entry's state and type are printed to standard output before the check, so
				// entries up to the first connected one are logged.
				System.out.println(i+"===状态==="+net_info[i].getState());      
				System.out.println(i+"===类型==="+net_info[i].getTypeName());      
		                    if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {      
				return true;      
				}      
				}      
		       }      
			}      
				// Reached only when no entry reported CONNECTED, including when the array is
				// empty.
				return false;      
			}

}
