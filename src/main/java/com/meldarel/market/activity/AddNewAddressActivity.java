/*
 * Creates a new delivery address or edits an existing one and sends it to the server through
 * RestClient. setContentView reads the member id from shared preferences and, from the intent
 * extras, the mode flag ae_state plus the stored address fields in edit mode. setControl writes
 * those fields into the views, so it must run after setContentView and setFindViewById. The region
 * row opens a LocationDialog whose picker fills the province, city and district fields and the
 * area label, while the toggle keeps setDefault at "1" or "0". On save, both modes read the
 * inputs, run the same checks and call saveAddress or updateAddress, and each of these closes the
 * screen when the server reports success.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.meldarel.market.R;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.externalBean.AddressExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;
import com.meldarel.market.utils.Verification;
import com.meldarel.market.views.LocationDialog;
import com.meldarel.market.views.LocationSelectView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewAddressActivity extends BaseActivity implements OnClickListener {
	private ImageView back_icon;
	private TextView title_tv;
	private EditText consignee_et;
	private EditText contact_way_et;
	private RelativeLayout local_area_r;
	private TextView local_area_tv;
	private EditText address_detail_et;
	private ToggleButton default_address_tb;
	private Button save_address_btn;
	private View view;
	Bundle bundle;
	/**
	 * ae_state: 1 edits the address named by address_id and 0 creates one; any other value makes
	 * the save button do nothing.
	 */
	private int ae_state;
	Dialog loadDialog;
	SharedPreferences sf;
	LocationDialog locationDialog;
	private String member_id = "";
	private String consignee;
	private String contact_way;
	private String address_detail;
	/**
	 * The three region parts start empty and are filled from the extras in edit mode or by the
	 * picker's confirm. They are sent as separate fields, apart from the detail text.
	 */
	private String mCurrentProviceName = "";
	private String mCurrentCityName = "";
	private String mCurrentDistrictName = "";
	/**
	 * setDefault is sent as is_default: "1" marks the address as default and "0" does not. In edit
	 * mode it starts from the extras.
	 */
	private String setDefault = "0";
	/**
	 * Stays empty in add mode; only updateAddress sends it.
	 */
	private String address_id = "";

	@Override
	protected void setContentView() {
		view = LayoutInflater.from(this).inflate(R.layout.activity_add_new_address, null);
		setContentView(view);
		
		//获取用户id
		sf = SPFUtil.getSharedPreferences(mActivity);
		// Falls back to an empty member id when none is stored, and requests are still sent with
		// that value.
		member_id = sf.getString("member_id" , "");
		
		
		// 获取传来的状态
		bundle = getIntent().getExtras();
		ae_state = bundle.getInt("ae_state", 0);
		if (1 == ae_state) {
			
			//获取传过来的数据
			address_id = bundle.getString("address_id","");
			consignee =  bundle.getString("contacts","");
			contact_way =  bundle.getString("telephone","");
			mCurrentProviceName = bundle.getString("province","");
			mCurrentCityName = bundle.getString("city","");
			mCurrentDistrictName = bundle.getString("area","");
			address_detail = bundle.getString("detail_address","");
			setDefault = bundle.getString("is_default","0");
		}
	}

	@Override
	protected void setFindViewById() {
		back_icon = (ImageView) findViewById(R.id.back_icon);
		title_tv = (TextView) findViewById(R.id.title_tv);
		consignee_et = (EditText) findViewById(R.id.consignee_et);
		contact_way_et = (EditText) findViewById(R.id.contact_way_et);
		local_area_r = (RelativeLayout) findViewById(R.id.local_area_r);
		local_area_tv = (TextView) findViewById(R.id.local_area_tv);
		address_detail_et = (EditText) findViewById(R.id.address_detail_et);
		default_address_tb = (ToggleButton) findViewById(R.id.default_address_tb);
		save_address_btn = (Button) findViewById(R.id.save_address_btn);

	}

	@Override
	protected void setListener() {
		back_icon.setOnClickListener(this);
		local_area_r.setOnClickListener(this);
		default_address_tb.setOnClickListener(this);
		save_address_btn.setOnClickListener(this);
	}

	@Override
	protected void setControl() {
		// 判断如果是修改的话
		if (1 == ae_state) {
			title_tv.setText("编辑收货地址");
			
			//将数据填写在布局上
			consignee_et.setText(consignee);
			contact_way_et.setText(contact_way);
			// Edit mode joins the three parts with no spaces, while the picker's confirm joins
			// them with spaces. Either way, the save checks only need the label to be non-empty.
			local_area_tv.setText(mCurrentProviceName+mCurrentCityName+mCurrentDistrictName);
			address_detail_et.setText(address_detail);
			if (setDefault.equals("1")) {
				default_address_tb.setChecked(true);
			} else {
				default_address_tb.setChecked(false);
			}
		} else {
			title_tv.setText("新建收货地址");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_icon:
			finish();
			break;
		case R.id.local_area_r:// 选择地域
			locationDialog = new LocationDialog(AddNewAddressActivity.this, getDecorViewDialog());
			locationDialog.show();
			break;
		case R.id.default_address_tb:// 设置默认地址
			// A ToggleButton has already flipped by the time its click listener runs, so isChecked
			// gives the new state.
			if (default_address_tb.isChecked()) {
				setDefault = "1";
			} else {
				setDefault = "0";
			}
			break;
		case R.id.save_address_btn:// 保存地址
			switch (ae_state) {
			case 0://保存地址
				consignee = consignee_et.getText().toString().trim();
				contact_way = contact_way_et.getText().toString().trim();
				// This joined string only feeds notEmpty; the request sends the detail text ad on
				// its own.
				address_detail = local_area_tv.getText().toString().trim() + address_detail_et.getText().toString().trim();

				// notEmpty also needs mCurrentProviceName, so in add mode the region must have
				// been picked through the dialog, because typing cannot fill it.
				boolean not_empty = notEmpty(consignee, contact_way, address_detail,mCurrentProviceName);
				String local_area = local_area_tv.getText().toString().trim();
				String ad = address_detail_et.getText().toString().trim();
                 // The && chain stops at the first failing check, and any failure, an empty
                 // province included, ends with the generic empty-fields toast.
                 if (not_empty&&Verification.v_PhoneNum(mActivity,contact_way)&&Verification.v_NotNullName(mActivity,local_area, "请选择所在区域~")
                		 &&Verification.v_NotNullName(mActivity,ad, "请输入详细地址~")) {
					saveAddress(member_id, consignee, contact_way, mCurrentProviceName, mCurrentCityName, mCurrentDistrictName, ad, setDefault);
				} else {
					ToastUtils.showShort(mActivity, "选项不能为空");
				}
				break;
			case 1://编辑地址
				// Repeats the add branch's reads and checks; only the request differs, since it
				// also carries address_id.
				consignee = consignee_et.getText().toString().trim();
				contact_way = contact_way_et.getText().toString().trim();
				address_detail = local_area_tv.getText().toString().trim() + address_detail_et.getText().toString().trim();
				
				not_empty = notEmpty(consignee, contact_way, address_detail,mCurrentProviceName);
				local_area = local_area_tv.getText().toString().trim();
				ad= address_detail_et.getText().toString().trim();
				if (not_empty&&Verification.v_PhoneNum(mActivity,contact_way)&&Verification.v_NotNullName(mActivity,local_area, "请选择所在区域~")
               		 &&Verification.v_NotNullName(mActivity,ad, "请输入详细地址~")) {
					updateAddress(member_id, address_id, consignee, contact_way, mCurrentProviceName, mCurrentCityName, mCurrentDistrictName, ad, setDefault);
				} else {
					ToastUtils.showShort(mActivity, "选项不能为空");
				}
				break;
			}
			break;
		}
	}
	/**
	 * 判断是否是空
	 * @param consignee
	 * @param contact_way
	 * @param address_detail
	 * @param province
	 * @return
	 */
	private boolean notEmpty(String consignee, String contact_way,
			String address_detail,String province) {
		// Returns true only when all four strings are non-empty, and callers trim first, so
		// whitespace-only input counts as empty. Arguments must be non-null, which holds because
		// callers pass view text and fields that start as empty strings.
		boolean tag = false;
		if (!consignee.equals("") && !contact_way.equals("") && !address_detail.equals("")&&!province.equals("")) {
			tag = true;
		}
		return tag;
	}

	/**
	 * 保存地址
	 * 
	 * @param member_id
	 * @param contacts
	 * @param telephone
	 * @param province
	 * @param city
	 * @param area
	 * @param detail_address
	 * @param is_default
	 */
	private void saveAddress(String member_id, String contacts, String telephone,
			String province, String city, String area, String detail_address,
			String is_default) {
		loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
		loadDialog.show();
		RestClient.getInstance()
				.saveAddress(member_id, contacts, telephone, province, city, area, detail_address, is_default)
				.enqueue(new Callback<BaseResponse<AddressExtBean>>() {
					@Override
					public void onResponse(Call<BaseResponse<AddressExtBean>> call,
							Response<BaseResponse<AddressExtBean>> response) {
						if (null != loadDialog) {
							loadDialog.dismiss();
						}
						// A 2xx reply with the success flag false only writes a log line, so the
						// dialog closes with no message and the screen stays open.
						if (response.isSuccessful()) {
							if (response.body().isSuccess()) {
								ToastUtils.showShort(mActivity, "保存成功!");
								AddNewAddressActivity.this.finish();
							} else {
								Log.i("market", "保存地址失败");
							}
						} else {
							ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
						}
					}

					@Override
					public void onFailure(Call<BaseResponse<AddressExtBean>> call, Throwable t) {
						if (null != loadDialog) {
							loadDialog.dismiss();
						}
						ToastUtils.showShort(mActivity, "请求失败");

					}

				});
	}

	/**
	 * 修改地址
	 * @param member_id
	 * @param address_id
	 * @param contacts
	 * @param telephone
	 * @param province
	 * @param city
	 * @param area
	 * @param detail_address
	 * @param is_default
	 */
	private void updateAddress(String member_id, String address_id,
			String contacts, String telephone, String province, String city,
			String area, String detail_address, String is_default) {
		loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
		loadDialog.show();
		RestClient.getInstance()
				.updateAddress(member_id, address_id, contacts, telephone, province, city, area, detail_address,is_default)
				.enqueue(new Callback<BaseResponse<AddressExtBean>>() {
					@Override
					public void onResponse(Call<BaseResponse<AddressExtBean>> call,
							Response<BaseResponse<AddressExtBean>> response) {
						if (null != loadDialog) {
							loadDialog.dismiss();
						}
						// Any reply other than a 2xx with the success flag set, a non-2xx one
						// included, only logs and leaves the screen open; a toast appears only
						// when the request itself fails.
						if (response.isSuccessful() && response.body().isSuccess()) {
							ToastUtils.showShort(mActivity, "修改成功!");
							AddNewAddressActivity.this.finish();
						} else {
							Log.i("market", "修改地址失败");
						}
					}
					@Override
					public void onFailure(Call<BaseResponse<AddressExtBean>> call, Throwable t) {
						if (null != loadDialog) {
							loadDialog.dismiss();
						}
						ToastUtils.showShort(mActivity, "请求失败");
					}

				});
	}
	
	/**
	 * 省市区地址选择
	 * @return
	 */
	protected View getDecorViewDialog() {
		// Builds the picker's view. Its confirm and cancel callbacks dismiss locationDialog, which
		// onClick assigns once this method returns and before the dialog is shown, so the field is
		// set by the time either button can fire.
		return LocationSelectView.getInstance(this,
				new LocationSelectView.OnBottomClick() {

					@Override
					public void confirm(String mCurrentProviceName, String mCurrentCityName, String mCurrentDistrictName) {
						// The province is stored in full even when the label leaves it out, so
						// requests always carry all three parts; picking 北京市, for example, shows
						// only the city and district, separated by a space.
						AddNewAddressActivity.this.mCurrentProviceName = mCurrentProviceName;
						AddNewAddressActivity.this.mCurrentCityName = mCurrentCityName;
						AddNewAddressActivity.this.mCurrentDistrictName = mCurrentDistrictName;
							// 直辖市不显示省名
							if("上海市".equals(mCurrentProviceName) || "北京市".equals(mCurrentProviceName) || "天津市".equals(mCurrentProviceName) || "重庆市".equals(mCurrentProviceName)){
								String returnVal = mCurrentCityName + " " + mCurrentDistrictName;
								local_area_tv.setText(returnVal);
							}else{
								String returnVal = mCurrentProviceName+ " " + mCurrentCityName + " " + mCurrentDistrictName;
								local_area_tv.setText(returnVal);
							}
						locationDialog.dismiss();
					}
					@Override
					public void cancel() {
						locationDialog.dismiss();
					}
				}).getView();
	}
}
