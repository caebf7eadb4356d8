/*
 * Hosts three bottom tabs (home, shopping cart, profile) and swaps the matching fragment into one
 * container. The tab to open comes from the now_point intent extra, which defaults to 1. Each
 * resume re-reads member_id from shared preferences. When login_state is true it also starts the
 * push agent, whose registration callback tags the device with the member id on a background
 * thread. A back press exits only when it follows an earlier one within two seconds.
 */
package com.meldarel.market.activity;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dou361.update.UpdateHelper;
import com.meldarel.market.Fragment.HomeFragment;
import com.meldarel.market.Fragment.MyFragment;
import com.meldarel.market.Fragment.ShopCartFragment;
import com.meldarel.market.R;
import com.meldarel.market.base.BaseFragmentActivity;
import com.meldarel.market.utils.MLog;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.views.CustomDialog;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class MainActivity extends BaseFragmentActivity
{
	FragmentTransaction fragmentTransaction;
	Fragment tab1;
	Fragment tab2;
	Fragment tab3;
	
	/**
	 * 再按一次退出程序
	 */
	private long exitTime;


	private FragmentManager fragmentManager;

	private TextView txt_home, txt_shopcart,  txt_my;


	ProgressDialog progressDialog;
	CustomDialog dialog;
	public static int now_point;//当前选中的底部标签
	public static MainActivity instance = null;








	@Override
	protected void setContentView()
	{
		setContentView(R.layout.main_activity);
		instance = this;
		fragmentManager = this.getSupportFragmentManager();
		// Any value other than 0 passes through unchanged, so 2 or 3 opens the cart or profile tab
		// when setControl runs. A value outside 1 to 3 leaves no fragment selected.
		now_point = getIntent().getIntExtra("now_point", 1);// 要显示的标签，0 时检查更新并显示首页
		member_id = SPFUtil.getString(mActivity, "member_id");

		switch (now_point){
			case 0:
				now_point = 1;

				//自动更新
				UpdateHelper.getInstance().setUpdateType(UpdateHelper.UpdateType.autoupdate).check(mActivity);
				break;
			default:
				break;
		}

	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-read on every resume so that a login completed in another screen is picked up before
		// the push alias is set.
		member_id = SPFUtil.getString(mActivity, "member_id");
		if (SPFUtil.getBoolean(mActivity,"login_state")) {
			initUmeng();
		}
	}


	@Override
	protected void setFindViewById()
	{

		txt_home = (TextView)findViewById(R.id.txt_home);
		txt_shopcart = (TextView)findViewById(R.id.txt_shopcart);
		txt_my = (TextView)findViewById(R.id.txt_my);

	}

	@Override
	protected void setListener()
	{

		txt_home.setOnClickListener(this);
		txt_shopcart.setOnClickListener(this);
		txt_my.setOnClickListener(this);

	}

	@Override
	protected void setControl()
	{

		// Needs the tab views found in setFindViewById, because selectFragment sets the selected
		// state on all three of them.
		selectFragment(now_point);

	}

	/**
	 * 设置点击那个
	 *
	 * @param position
	 */
	private void selectFragment(int position) {

		switch (position) {
			case 1:
				txt_home.setSelected(true);
				txt_shopcart.setSelected(false);
				txt_my.setSelected(false);


				fragmentTransaction = fragmentManager.beginTransaction();
				// The home fragment is created once and reused on later selections. The cart and
				// profile fragments below are rebuilt on every tap, so they start with fresh state
				// each time.
				if (tab1 == null)
					tab1 = new HomeFragment();
				fragmentTransaction.replace(R.id.fragment, tab1);
				// commitAllowingStateLoss avoids the exception a plain commit throws after the
				// activity's state is saved. The cost is that this change may be lost if the
				// activity is restored.
				fragmentTransaction.commitAllowingStateLoss();

				break;

			case 2://购物车
				txt_home.setSelected(false);
				txt_shopcart.setSelected(true);
				txt_my.setSelected(false);


				fragmentTransaction = fragmentManager.beginTransaction();
				tab2 = new ShopCartFragment();
				fragmentTransaction.replace(R.id.fragment, tab2);
				fragmentTransaction.commitAllowingStateLoss();
				break;

			case 3:// 我的
				txt_home.setSelected(false);
				txt_shopcart.setSelected(false);
				txt_my.setSelected(true);


				fragmentTransaction = fragmentManager.beginTransaction();
				tab3 = new MyFragment();
				fragmentTransaction.replace(R.id.fragment, tab3);
				fragmentTransaction.commitAllowingStateLoss();
				break;
			default:
				break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_home:
				selectFragment(1);
				break;
			case R.id.txt_shopcart:
				selectFragment(2);
				break;
			case R.id.txt_my:
				selectFragment(3);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// exitTime starts at 0, so the first press always shows the toast. Example: a press at t
		// records t. A second press at t+1500 ms falls within 2000 and exits, while one at t+2500
		// shows the toast again and resets the timer.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}


	private PushAgent mPushAgent;
	String member_id = "";


	private int versionCode;
	private int myVersionCode;
	private String downloadurl = "";


	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
		@Override
		public void onRegistered(String registrationId) {
			// updateStatus runs on a new thread each time the callback fires, which keeps the
			// alias call off the caller's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					updateStatus();
				}
			}).start();
		}
	};



	/**
	 * When push is already enabled and a token exists, enable() is skipped and, when logged in,
	 * the registration callback runs with that token. The callback is passed only when logged in.
	 */
	private void initUmeng() {
		mPushAgent = PushAgent.getInstance(this);
		if (mPushAgent.isEnabled()) {
			MLog.i("已开启推送");
			String device_token = UmengRegistrar.getRegistrationId(mActivity);
			MLog.i("device_token" + "=" + device_token);
			if (device_token == null || "".equals(device_token)) {
				if (SPFUtil.getBoolean(mActivity, "login_state")) {
					MLog.i("开启推送并设置注册的回调处理...");
					mPushAgent.enable(mRegisterCallback);
				} else {
					MLog.i("开启推送  未登录...");
					mPushAgent.enable();
				}
			} else if (SPFUtil.getBoolean(mActivity, "login_state")) {
				mRegisterCallback.onRegistered(device_token);
			}
		} else {
			if (SPFUtil.getBoolean(mActivity, "login_state")) {
				MLog.i("开启推送并设置注册的回调处理...");
				mPushAgent.enable(mRegisterCallback);
			} else {
				MLog.i("开启推送  未登录...");
				mPushAgent.enable();
			}
		}
		// Reached on every branch above, whether or not enable was called this time.
		mPushAgent.onAppStart();
	}

	/**
	 * Adds member_id as an alias of type member_id, but only when push is enabled and the user is
	 * logged in. Exceptions from the push agent are caught and printed, so the background thread
	 * ends without rethrowing.
	 */
	private void updateStatus() {
		MLog.i(">>>>updateStatus:" + String.format("enabled:%s  isRegistered:%s", mPushAgent.isEnabled(), mPushAgent.isRegistered()));
		if (mPushAgent.isEnabled()) {
			try {
				if (SPFUtil.getBoolean(mActivity, "login_state")) {
					String alias = member_id;
					MLog.i("设置推送id >>>" + alias + ">> mPushAgent.addAlias");
					boolean added = mPushAgent.addAlias(alias, "member_id");
					MLog.i( "设置推送id" + " >>>" + alias + ">>" + added);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
