/*
 * Shows the signed-in member's saved receiving addresses in a pull-to-refresh list that loads 15
 * rows per page, and lets the member delete or edit an address, add a new one, or, when the screen
 * is opened for selection, pick one and return it to the caller. Every reload goes through the
 * refresh header: autoRefresh leads to onRefreshBegin, which resets page to 1 and calls
 * searchAddressList, while scrolling to the end calls it again for the next page. The fields page,
 * rows and total are shared by these callbacks and decide whether another page exists. Delete and
 * edit requests are handled as Handler messages, and each one the server accepts schedules another
 * full refresh.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.adapter.AddressAdapter;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.Address;
import com.meldarel.market.bean.externalBean.AddressExtBean;
import com.meldarel.market.bean.externalBean.DeleteAddressExtBean;
import com.meldarel.market.bean.externalBean.SearchAddressExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;
import com.meldarel.market.views.loadmore.LoadMoreContainer;
import com.meldarel.market.views.loadmore.LoadMoreHandler;
import com.meldarel.market.views.loadmore.LoadMoreListViewContainer;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReceivingAddressActivity extends BaseActivity {
    private ImageView back_icon;
    private TextView add;
    private ListView address_list;
    private Intent intent;
    private AddressAdapter aAdapter;
    private View view;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadmore;
    Dialog loadDialog;
    SharedPreferences sf;
    /**
     * Read from shared preferences in setContentView and sent with every list request; it stays
     * empty if no member id is stored.
     */
    private String member_id = "";

    private View error_layout;
    List<Address> addressList = new ArrayList<Address>();

    /**
     * Last page requested, starting at 1; every refresh resets it to 1, and it steps back by one
     * when a later page fails so that page is requested again.
     */
    private int page = 1;
    /**
     * Page size sent to the server; together with page and total it decides whether more rows
     * remain.
     */
    private int rows = 15;
    /**
     * Total address count from the latest successful list response; it is 0 until the first one
     * arrives, so load-more does nothing before then.
     */
    private int total;
    //用于标记跳转到该界面是否需要点击进行跳转
    boolean need_click;

    @Override
    protected void setContentView() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_receiving_address, null);
        setContentView(view);
        sf = SPFUtil.getSharedPreferences(mActivity);
        // getExtras() is read directly, so the starting Intent is expected to carry extras;
        // need_click is false when the key is absent.
        need_click = getIntent().getExtras().getBoolean("need_click", false);
        member_id = sf.getString("member_id", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen returns to the front, for example after
        // AddNewAddressActivity closes, so a newly added address shows up.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }

    @Override
    protected void setFindViewById() {
        back_icon = (ImageView) findViewById(R.id.back_icon);
        add = (TextView) findViewById(R.id.add);
        address_list = (ListView) findViewById(R.id.address_list);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.mPtrFrameLayout);
        loadmore = (LoadMoreListViewContainer) findViewById(R.id.load_more);
        error_layout = findViewById(R.id.error_layout);
    }


    @Override
    protected void setListener() {
        // Keeps the refresh header visible for at least 1000 ms, and stops horizontal drags from
        // starting a refresh.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            // A pull starts a refresh only when address_list can't scroll further up; the check
            // uses address_list itself rather than the content view passed in.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // 默认实现，根据实际情况做改动
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, address_list, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every refresh starts over from the first page, and the response for page 1
                // replaces the whole list.
                page = 1;
                searchAddressList(member_id, page);
            }
        });
        /**
         * 上拉加载更多
         */
        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();
        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Requests the next page only while the rows already requested are fewer than
                // total. With total 40 and rows 15: on page 1, 40 > 15, so page 2 is fetched; on
                // page 2, 40 > 30, so page 3 is fetched; on page 3, 40 > 45 is false, so loading
                // stops.
                if (total > page * rows) {
                    page++;
                    searchAddressList(member_id, page);
                }
            }
        });
        address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TimeCommonUtils.isFastDoubleClick()) {
                    //快速连续点击视为无效操作
                } else {
                    //考虑到限制2秒内不能连续点击和进行页面间传值的问题，如果只是要查看地址内容不需要选择，需要判断是否需要点击进行跳转
                    if (need_click) {
                        // position indexes addressList, which holds every page loaded so far in
                        // display order.
                        Address address = addressList.get(position);
                        //点击地址，并携带该地址信息传递到订单确认
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Address", address);
                        intent.putExtras(bundle);
                        // The caller receives result code 2 with the chosen Address under the key
                        // "Address"; when need_click is false, a tap does nothing.
                        setResult(2, intent);
                        finish();
                    }
                }
            }
        });

        back_icon.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    /**
     * 查询用户地址列表
     */
    private void searchAddressList(String member_id, final int page) {
        // Each call creates a new loading dialog and stores it in loadDialog, and the callbacks
        // dismiss whichever dialog that field holds when they run.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        // The callbacks use the final page parameter captured for this request, which can differ
        // from the field once another load has changed it.
        RestClient.getInstance().searchAddressList(member_id, page, rows).enqueue(new Callback<BaseResponse<SearchAddressExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<SearchAddressExtBean>> call, Response<BaseResponse<SearchAddressExtBean>> response) {
                if (loadDialog != null)
                    loadDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        // A success after an earlier network failure shows the list again and
                        // hides the error view that onFailure displayed.
                        mPtrFrameLayout.setVisibility(View.VISIBLE);
                        error_layout.setVisibility(View.GONE);
                        SearchAddressExtBean searchAddressExtBean = response.body().getData();
                        total = searchAddressExtBean.getTotal();
                        // Page 1 replaces the list and its adapter. A later page is added to the
                        // rows already shown, and the list keeps its place.
                        if (page > 1) {
                            // Appends to the list object that was passed to aAdapter when page 1
                            // loaded, then tells the adapter to redraw.
                            addressList.addAll(searchAddressExtBean.getAddressList());
                            aAdapter.notifyDataSetChanged();
                        } else {
                            addressList = searchAddressExtBean.getAddressList();
                            // Each new adapter is given handler, the Handler below that runs
                            // delete and edit requests.
                            aAdapter = new AddressAdapter(mActivity, addressList, handler);
                            address_list.setAdapter(aAdapter);
                        }
                        // The first argument tells the footer whether this page came back empty,
                        // and the second whether more rows remain. With total 40 on page 3, 45 <
                        // 40 is false, so the footer reports that no more data exists.
                        loadmore.loadMoreFinish(searchAddressExtBean.getAddressList().size() == 0, rows * page < total);
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
                // Covers both a non-2xx response and a failure flag set by the server.
                if (page > 1 && !(response.isSuccessful() && response.body().isSuccess())) {//加载更多失败：下次重新加载这一页
                    // Assigns the field, not the parameter that shadows it. If page 3 fails, the
                    // field goes back to 2, so the next load-more increments it to 3 and retries
                    // that page.
                    ReceivingAddressActivity.this.page = page - 1;
                    loadmore.loadMoreError(0, "点击加载更多");
                }
                // Ends the header's refreshing state whatever the outcome, so the list can be
                // pulled again.
                mPtrFrameLayout.refreshComplete();
            }

            @Override
            public void onFailure(Call<BaseResponse<SearchAddressExtBean>> call, Throwable t) {
                if (loadDialog != null)
                    loadDialog.dismiss();
                mPtrFrameLayout.refreshComplete();
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                // A transport failure replaces the whole list area with error_layout until a later
                // request succeeds.
                error_layout.setVisibility(View.VISIBLE);
                mPtrFrameLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void setControl() {
        // Starts the first load. autoRefresh follows the same path as a manual pull, so
        // onRefreshBegin loads page 1. It needs mPtrFrameLayout to have been bound in
        // setFindViewById.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }

    /**
     * Handles messages whose what is 101 (delete, with the address id as a String in obj) or 102
     * and 103 (update, with the address fields in the data Bundle); any other code is ignored.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //到删除地址接口
                case 101:
                    String address_id = (String) msg.obj;
                    deleteAddress(address_id);
                    break;
                //进行默认地址修改
                case 102:
                case 103:
                    // A missing Bundle key becomes an empty string, not null, before it is sent.
                    String member_id_new = msg.getData().getString("member_id", "");
                    String address_id_new = msg.getData().getString("address_id", "");
                    String contacts = msg.getData().getString("contacts", "");
                    String telephone = msg.getData().getString("telephone", "");
                    String province = msg.getData().getString("province", "");
                    String city = msg.getData().getString("city", "");
                    String area = msg.getData().getString("area", "");
                    String detail_address = msg.getData().getString("detail_address", "");
                    String isDefaultAddress = msg.getData().getString("isDefaultAddress", "");
                    updateAddress(member_id_new, address_id_new, contacts, telephone, province, city, area, detail_address, isDefaultAddress);
                    break;
            }
        }
    };

    /**
     * Deletes one address on the server and, once the server reports success, reloads from page 1
     * so the removed row disappears; after any failure the list stays unchanged.
     */
    public void deleteAddress(String address_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().deleteAddress(address_id).enqueue(new Callback<BaseResponse<DeleteAddressExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<DeleteAddressExtBean>> call, Response<BaseResponse<DeleteAddressExtBean>> response) {
                if (loadDialog != null)
                    loadDialog.dismiss();
                if (!response.isSuccessful()) {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                } else if (response.body().isSuccess()) {
                    ToastUtils.showShort(mActivity, "删除成功");
                    mPtrFrameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrameLayout.autoRefresh(false);
                        }
                    }, 150);
                } else {
                    ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<DeleteAddressExtBean>> call, Throwable t) {
                if (loadDialog != null)
                    loadDialog.dismiss();
                ToastUtils.showShort(mActivity, "删除失败");
            }
        });
    }

    /**
     * Sends every field of one address, including its default flag, to the server; on success the
     * list reloads from page 1 so changes such as a new default address are shown.
     */
    private void updateAddress(String member_id, String address_id, String contacts, String telephone, String province, String city, String area, String detail_address, String is_default) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        Log.i("market", "地址数据:" + member_id + "|" + contacts + "|" + telephone + "|" + province + "|" + city + "|" + area + "|" + detail_address + "|" + is_default);
        RestClient.getInstance().updateAddress(member_id, address_id, contacts, telephone, province, city, area, detail_address, is_default).enqueue(new Callback<BaseResponse<AddressExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<AddressExtBean>> call,
                                   Response<BaseResponse<AddressExtBean>> response) {
                if (loadDialog != null)
                    loadDialog.dismiss();
                if (!response.isSuccessful()) {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                } else if (response.body().isSuccess()) {
                    ToastUtils.showShort(mActivity, "修改成功!");
                    mPtrFrameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrameLayout.autoRefresh(false);
                        }
                    }, 150);
                } else {
                    Log.i("market", "修改地址失败");
                    ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<AddressExtBean>> call,
                                  Throwable t) {
                if (loadDialog != null)
                    loadDialog.dismiss();
                ToastUtils.showShort(mActivity, "请求失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.add:
                // Nothing in the list changes here; onResume reloads it when this screen comes
                // back.
                intent = new Intent(mActivity, AddNewAddressActivity.class);
                //标记是新增地址
                intent.putExtra("ae_state", 0);
                startActivity(intent);
                break;
        }
    }
}
