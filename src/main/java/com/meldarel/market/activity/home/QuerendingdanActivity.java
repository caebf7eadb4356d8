/*
 * Shows an order confirmation screen built from a ConfirmOrderExtBean passed in the launching
 * intent, with an address block, one row per product, a two-entry spinner for the dispatch type
 * and the price totals. setControl relies on the fields filled in setContentView and the views
 * found in setFindViewById. Each spinner selection calls confirmOrder, which fetches a fresh bean
 * from RestClient and redraws the address block and totals. Picking an address goes through
 * ReceivingAddressActivity and comes back in onActivityResult to set address and address_id. The
 * submit button checks address_id, builds a parameter map and posts it through saveOrder, which
 * closes the screen on success.
 */
package com.meldarel.market.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.activity.ReceivingAddressActivity;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.Address;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.externalBean.ConfirmOrderExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuerendingdanActivity extends BaseActivity implements View.OnClickListener {
    ImageView back_icon;
    LinearLayout address_layout;
    LinearLayout address_layout0;
    LinearLayout sp_alayout;

    TextView contacts_tv;
    TextView telephone_tv;
    TextView detail_address_tv;
    RelativeLayout psfs_layout;

    Spinner psfs_sp;
    TextView total_price_tv;
    TextView discount_price_tv;
    TextView freight_tv;
    TextView pay_amount_tv;
    EditText mjly_et;
    Button tj_bt;

    LayoutInflater mInflater;

    /**
     * Sent unchanged as the "type" parameter on submit; it is "0" unless the intent supplies
     * another value.
     */
    String type = "0";
    String member_id = "";
    /**
     * An empty value means no delivery address is chosen, and submit is refused while the dispatch
     * type is "0".
     */
    String address_id = "";
    /**
     * Product id from the intent, passed to confirmOrder for repricing; onClick builds its own
     * local product_id for submit instead.
     */
    String product_id = "";

    private List<Product> productList;
    private String dispatch_type;
    ConfirmOrderExtBean confirmOrderExtBean;

    /**
     * Created and shown by confirmOrder and dismissed by either of its callbacks; saveOrder
     * dismisses whichever dialog confirmOrder last left here.
     */
    Dialog loadDialog;
    private Address address;

    private View view;


    @Override
    protected void setContentView() {
        view = LayoutInflater.from(this).inflate(R.layout.querendingdan, null);
        setContentView(view);

        mInflater = LayoutInflater.from(this);
        // The launching intent must carry extras and a ConfirmOrderExtBean, because both are read
        // here without a null check.
        type = getIntent().getExtras().getString("type", "0");
        member_id = SPFUtil.getString(this, "member_id");
        confirmOrderExtBean = (ConfirmOrderExtBean) getIntent().getSerializableExtra("ConfirmOrderExtBean");
        product_id = getIntent().getExtras().getString("product_id", "");

        // dispatch_type, address and productList all come from the passed bean, so setControl can
        // read them without a request.
        dispatch_type = confirmOrderExtBean.getDispatch_type();
        address = confirmOrderExtBean.getAddress();

        productList = confirmOrderExtBean.getProductList();

    }

    @Override
    protected void setFindViewById() {
        back_icon = (ImageView) findViewById(R.id.back_icon);
        address_layout = (LinearLayout) findViewById(R.id.address_layout);
        address_layout0 = (LinearLayout) findViewById(R.id.address_layout0);
        sp_alayout = (LinearLayout) findViewById(R.id.sp_alayout);

        contacts_tv = (TextView) findViewById(R.id.contacts_tv);
        telephone_tv = (TextView) findViewById(R.id.telephone_tv);
        detail_address_tv = (TextView) findViewById(R.id.detail_address_tv);
        psfs_layout = (RelativeLayout) findViewById(R.id.psfs_layout);

        psfs_sp = (Spinner) findViewById(R.id.psfs_sp);
        total_price_tv = (TextView) findViewById(R.id.total_price_tv);
        discount_price_tv = (TextView) findViewById(R.id.discount_price_tv);
        freight_tv = (TextView) findViewById(R.id.freight_tv);
        pay_amount_tv = (TextView) findViewById(R.id.pay_amount_tv);
        mjly_et = (EditText) findViewById(R.id.mjly_et);
        tj_bt = (Button) findViewById(R.id.tj_bt);

    }

    @Override
    protected void setListener() {
        back_icon.setOnClickListener(this);
        address_layout.setOnClickListener(this);
        psfs_layout.setOnClickListener(this);
        tj_bt.setOnClickListener(this);
    }

    @Override
    protected void setControl() {
        // An empty address id means the bean holds no usable address, so the contact block is
        // hidden and a prompt to choose an address is shown instead.
        if ("".equals(address.getAddress_id())) {
            address_layout0.setVisibility(View.GONE);
            detail_address_tv.setText("请点击选择地址");
        } else {
            address_id = address.getAddress_id();
            address_layout0.setVisibility(View.VISIBLE);
            contacts_tv.setText(address.getContacts());
            telephone_tv.setText(address.getTelephone());
            detail_address_tv.setText(address.getProvince() + address.getCity() + address.getArea() + address.getDetail_address());
        }


        // Each product inflates its own row into sp_alayout, and its first image is loaded, so
        // every product needs at least one image.
        for (Product p : productList) {
            View item_p = mInflater.inflate(R.layout.sp_item0, null);
            ImageView item_iv = (ImageView) item_p.findViewById(R.id.item_iv);
            TextView item_title_tv = (TextView) item_p.findViewById(R.id.item_title_tv);
            TextView label_tv = (TextView) item_p.findViewById(R.id.label_tv);
            TextView item_market_name_tv = (TextView) item_p.findViewById(R.id.item_market_name_tv);
            TextView item_cur_price_tv = (TextView) item_p.findViewById(R.id.item_cur_price_tv);
            TextView item_count_tv = (TextView) item_p.findViewById(R.id.item_count_tv);
            ImageLoader.load(mActivity, p.getImages().get(0).getImage_url(), item_iv);

            item_title_tv.setText(p.getTitle());
            // pro_label is overwritten on each pass, so after the loop it holds the tags of the
            // last product, and that value goes to saveOrder.
            pro_label = p.getOrder_pro_tags();
            label_tv.setText(pro_label);
            item_market_name_tv.setText(p.getMarket_name() + "-" + p.getStore_name());
            item_cur_price_tv.setText("¥" + p.getCur_price());
            item_count_tv.setText("X" + p.getCount());
            sp_alayout.addView(item_p);
        }
        //适配器
        List<String> data_list = new ArrayList<String>();
        data_list.add("配送");
        data_list.add("自提");
        ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        psfs_sp.setAdapter(arr_adapter);
        // A Spinner reports its initial selection once laid out, so this listener also runs, and
        // sends a confirmOrder request, when the screen opens, not only on user changes.
        psfs_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {//配送
                    address_layout0.setVisibility(View.VISIBLE);
                    confirmOrder(member_id, "0", product_id);
                } else {//自提
                    address_layout0.setVisibility(View.GONE);
                    detail_address_tv.setText("自提无需选择收货地址");
                    confirmOrder(member_id, "1", product_id);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A dispatch_type other than "0" or "1" leaves the spinner on its first entry.
        if ("0".equals(dispatch_type)) {
            psfs_sp.setSelection(0);
            address_layout0.setVisibility(View.VISIBLE);
        } else if ("1".equals(dispatch_type)) {
            psfs_sp.setSelection(1);
            address_layout0.setVisibility(View.GONE);
            detail_address_tv.setText("自提无需选择收货地址");
        }

        // These totals come from the passed bean and are replaced when confirmOrder returns a new
        // one.
        total_price_tv.setText("¥" + confirmOrderExtBean.getTotal_price());
        discount_price_tv.setText("¥" + confirmOrderExtBean.getDiscount_price());
        freight_tv.setText("¥" + confirmOrderExtBean.getFreight());
        pay_amount_tv.setText("¥" + confirmOrderExtBean.getPay_amount());


    }


    @Override
    public void onClick(View v) {
        // Clicks that TimeCommonUtils flags as a fast repeat are ignored, so a double tap cannot
        // submit twice.
        if (!TimeCommonUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_icon:
                    finish();
                    break;

                case R.id.tj_bt:
                    // Seller and store ids are taken from the first product only.
                    Product p = productList.get(0);
                    StringBuffer buffer = new StringBuffer();
                    // Each product adds ";id*count*tags". With products 5 (count 2, tags "red")
                    // and 7 (count 1, no tags), the buffer reads ";5*2*red;7*1*".
                    for (Product product : productList) {
                        buffer.append(";" + product.getProduct_id() + "*" + product.getCount() + "*" + product.getOrder_pro_tags());
                    }
                    // Dropping the first ";" turns ";5*2*red;7*1*" into "5*2*red;7*1*".
                    String product_id = buffer.toString().replaceFirst(";", "");
                    // The spinner position becomes the dispatch type: position 0 gives "0" and
                    // position 1 gives "1".
                    dispatch_type = psfs_sp.getSelectedItemPosition() + "";

                    // This break leaves the switch, so no request is sent until an address is
                    // chosen for a delivered order.
                    if ("0".equals(dispatch_type) && "".equals(address_id)) {
                        ToastUtils.showShort(mActivity, "请选择收货地址~");
                        break;
                    }
                    String remark = mjly_et.getText().toString().trim();

                    Map<String, String> map = new HashMap<>();
                    map.put("member_id", member_id);
                    map.put("seller_id", p.getMember_id());
                    map.put("store_id", p.getStore_id());
                    map.put("product_id", product_id);
                    map.put("address_id", address_id);
                    map.put("dispatch_type", dispatch_type);
                    map.put("type", type);
                    map.put("remark", remark);
                    saveOrder(map, pro_label);

                    break;
                case R.id.address_layout:
                    Intent intent = new Intent(mActivity, ReceivingAddressActivity.class);
                    intent.putExtra("need_click", true);
                    // onActivityResult checks for this same request code.
                    startActivityForResult(intent, ADDRESS);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Request code for the address picker, matched in onActivityResult.
     */
    public static int ADDRESS = 201;


    private String pro_label = "";

    /**
     * Posts the order map together with the pro_label tags, then either closes the screen or shows
     * a toast with the server's error message or a generic error.
     */
    private void saveOrder(Map<String, String> map, String pro_label) {

        Call<BaseResponse> call = RestClient.getInstance().saveOrder(map, pro_label);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                // A non-2xx HTTP status gives the generic error. Otherwise the body's success flag
                // decides between finishing and showing the server's message.
                if (!response.isSuccessful()) {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                } else if (response.body().isSuccess()) {
                    ToastUtils.showShort(mActivity, "提交成功！等待卖家确认~");
                    finish();
                } else {
                    ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent is ignored. resultCode is not checked, so any result that has data
        // and the ADDRESS code is applied.
        if (data != null) {
            Bundle bundle = data.getExtras();
            // Only the address picker result is handled.
            if (ADDRESS == requestCode) {
                // The picker must put an Address under the "Address" key, because it is used
                // without a null check.
                address = (Address) bundle.getSerializable("Address");
                address_id = address.getAddress_id();
                address_layout0.setVisibility(View.VISIBLE);
                contacts_tv.setText(address.getContacts());
                telephone_tv.setText(address.getTelephone());
                detail_address_tv.setText(address.getProvince() + address.getCity() + address.getArea() + address.getDetail_address());
            }
        }
    }


    /**
     * Shows a loading dialog and asks the server to reprice the order for dispatchType. On success
     * it replaces confirmOrderExtBean and redraws the spinner, the address block and the totals.
     * dispatchType is final so the callback can read it.
     */
    private void confirmOrder(String member_id, final String dispatchType, String product_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        Call<BaseResponse<ConfirmOrderExtBean>> call = RestClient.getInstance().confirmOrder(member_id, dispatchType, product_id);
        call.enqueue(new Callback<BaseResponse<ConfirmOrderExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<ConfirmOrderExtBean>> call, Response<BaseResponse<ConfirmOrderExtBean>> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        // Only the totals are read from the new bean. productList and address stay
                        // as set from the intent or the picker.
                        confirmOrderExtBean = response.body().getData();
                        // Redraws the address area from the current address. With no address id
                        // the block is hidden and the user is prompted to pick one.
                        if ("0".equals(dispatchType)) {
                            // Selecting the position that is already selected does not fire the
                            // spinner listener again, so this does not start another request.
                            psfs_sp.setSelection(0);
                            address_layout0.setVisibility(View.VISIBLE);
                            if ("".equals(address.getAddress_id())) {
                                address_layout0.setVisibility(View.GONE);
                                detail_address_tv.setText("请点击选择地址~");
                            } else {
                                // address_id is refreshed here as well, so switching back to
                                // delivery restores it for the submit check.
                                address_id = address.getAddress_id();
                                address_layout0.setVisibility(View.VISIBLE);
                                contacts_tv.setText(address.getContacts());
                                telephone_tv.setText(address.getTelephone());
                                detail_address_tv.setText(address.getProvince() + address.getCity() + address.getArea() + address.getDetail_address());
                            }
                        } else if ("1".equals(dispatchType)) {
                            psfs_sp.setSelection(1);
                            address_layout0.setVisibility(View.GONE);
                            detail_address_tv.setText("自提无需选择收货地址");
                        }

                        total_price_tv.setText("¥" + confirmOrderExtBean.getTotal_price());
                        discount_price_tv.setText("¥" + confirmOrderExtBean.getDiscount_price());
                        freight_tv.setText("¥" + confirmOrderExtBean.getFreight());
                        pay_amount_tv.setText("¥" + confirmOrderExtBean.getPay_amount());
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<ConfirmOrderExtBean>> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }


}
