/*
 * Shows a paged, pull-to-refresh list of the member's orders filtered by one status value, and
 * runs per-order actions on them. Each resume triggers a refresh after 150 ms, and a refresh
 * always reloads page 1. Scrolling to the end asks for the next page while the server's total is
 * larger than the rows already covered. requestData either replaces orderList and builds a fresh
 * adapter chosen by role, or appends to orderList and hands it to the existing adapter. The
 * Handler given to both adapters maps message codes to action methods; each action shows the
 * shared loading dialog, calls RestClient, and several reload page 1 on success.
 */
package com.meldarel.market.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.meldarel.market.R;
import com.meldarel.market.activity.MainActivity;
import com.meldarel.market.activity.OrderDetailActivity;
import com.meldarel.market.adapter.MyOrdersFragment0Adapter;
import com.meldarel.market.adapter.MyOrdersFragment1Adapter;
import com.meldarel.market.base.BaseFragment;
import com.meldarel.market.bean.entity.Order;
import com.meldarel.market.bean.externalBean.OrderListExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.MLog;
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

public class MyOrders_DSH_Fragment extends BaseFragment {
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadmore;
    private ListView mlistview;
    /**
     * Stays empty until setContentView reads the preference, so the list must not be requested
     * before the view is created.
     */
    String member_id = "";
    private LayoutInflater mInflater;
    MyOrdersFragment0Adapter adapter0;
    MyOrdersFragment1Adapter adapter1;

    /**
     * One-based index of the last page asked for. Refresh and several successful actions reset it
     * to 1, load-more raises it by one, and a failed load-more body lowers it again.
     */
    int page = 1;
    /**
     * Page size; with total it decides whether more pages exist. With total 40: after page 1, 15 <
     * 40 loads page 2; after page 2, 30 < 40 loads page 3; after page 3, 45 >= 40 stops.
     */
    private int rows = 15;
    /**
     * Taken from the last successful list response. It is 0 until then, so load-more requests
     * nothing before the first page arrives.
     */
    private int total;
    /**
     * One dialog field shared by every action method; each action overwrites it with a new dialog
     * before showing it.
     */
    Dialog loadDialog;
    /**
     * Sent to the server with each list request. "0" selects adapter0 and any other value selects
     * adapter1, so adapter rows and handler codes depend on it.
     */
    public String role = "0";
    String status = "300";  //300: 待送货

    View error_layout, no_order_layout;
    private Button continuebuy_btn;
    /**
     * Backs the adapters and the item click lookup. A page-1 response replaces it and later pages
     * append to it.
     */
    List<Order> orderList = new ArrayList<>();

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myorders_fragment, container,
                false);
        mInflater = LayoutInflater.from(getActivity());
        // The "member_id" preference is sent as the member id in every list request.
        member_id = SPFUtil.getString(getActivity(), "member_id");
        role = SPFUtil.getString(getActivity(), "role", "0");
        return view;
    }

    @Override
    protected void setFindViewById(View view) {
        mPtrFrameLayout = (PtrFrameLayout) view
                .findViewById(R.id.mPtrFrameLayout);
        loadmore = (LoadMoreListViewContainer) view.findViewById(R.id.loadmore);
        mlistview = (ListView) view.findViewById(R.id.mlistview);
        error_layout = view.findViewById(R.id.error_layout);
        no_order_layout = view.findViewById(R.id.no_order_layout);
        continuebuy_btn = (Button) view.findViewById(R.id.continuebuy_btn);
    }

    @Override
    protected void setListener() {
        continuebuy_btn.setOnClickListener(this);
        // The pull-to-refresh header stays in its loading state for at least 1000 ms, even when
        // the response comes back sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        // A mostly horizontal drag does not start a pull, so sideways swipes are left to other
        // views.
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // Checks mlistview, not the content view passed in, so a pull starts only when the
                // list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mlistview, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always asks for page 1, so its response rebuilds the adapter instead
                // of appending to the list.
                page = 1;
                requestData(member_id, page, rows, role, status);
            }
        });
        // Load-more starts on its own when the list reaches its end, and the default footer shows
        // its progress and errors.
        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();
        loadmore.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // No request is made once page * rows reaches total. With total 30 and rows 15,
                // page 2 gives 30, so no third page is asked for.
                if (total > page * rows) {
                    page++;
                    requestData(member_id, page, rows, role, status);
                }
            }
        });

        mlistview
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent od = new Intent(getActivity(), OrderDetailActivity.class);
                        // Row positions are used directly as indexes into orderList, so the
                        // adapter's rows must be in the same order as that list.
                        Order order = orderList.get(position);
                        // putExtra with an object needs Order to be Serializable or Parcelable,
                        // and the detail screen reads it back under the key "Order".
                        od.putExtra("Order", order);
                        startActivity(od);
                    }
                });

    }

    /**
     * Created with the looper of the thread that builds the fragment and handed to both adapters.
     * msg.what selects the action and msg.obj carries the order id; any other what value is
     * ignored.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String order_id;
            switch (msg.what) {
                case 101://取消订单
                    // msg.obj must be a String, or the cast throws ClassCastException. The same
                    // holds in every case below.
                    order_id = (String) msg.obj;
                    cancelOrder(order_id);
                    break;
                case 102://提醒接单
                    order_id = (String) msg.obj;
                    remindReceive(order_id);
                    break;
                case 104://提醒发货
                    order_id = (String) msg.obj;
                    remindDelivery(order_id);
                    break;
                case 105://确认收货
                    order_id = (String) msg.obj;
                    confirmReceiptOrder(order_id);
                    break;
                case 201://接单
                    order_id = (String) msg.obj;
                    receiveOrder(order_id);
                    break;
                case 202://拒单
                    order_id = (String) msg.obj;
                    refuseOrder(order_id);
                    break;
                case 204://确认送货
                    order_id = (String) msg.obj;
                    confirmDeliveryOrder(order_id);
                    break;
                case 205://提醒收货
                    order_id = (String) msg.obj;
                    remindReceipt(order_id);
                    break;
            }
        }
    };

    @Override
    protected void setControl() {

    }

    public void onClick(View v) {
        // Clicks that TimeCommonUtils.isFastDoubleClick reports as too quick are dropped.
        if (!TimeCommonUtils.isFastDoubleClick()) {
            Intent toMain;
            switch (v.getId()) {
                case R.id.continuebuy_btn:
                    // Finishes the MainActivity held in the static instance field and starts a new
                    // one with now_point 1. The static field must be set, or this throws a
                    // NullPointerException.
                    MainActivity.instance.finish();
                    toMain = new Intent(mActivity, MainActivity.class);
                    toMain.putExtra("now_point", 1);
                    mActivity.startActivity(toMain);
                    break;
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names, so inside the callback page and rows are
     * the values sent with this request. Only the explicit MyOrders_DSH_Fragment.this.page below
     * changes the field.
     */
    public void requestData(String member_id, int page, int rows, String role, String status) {

        //发请求获取订单列表
        RestClient.getInstance().getOrderList(member_id, page, rows, role, status).enqueue(new Callback<BaseResponse<OrderListExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<OrderListExtBean>> call, Response<BaseResponse<OrderListExtBean>> response) {
                // A non-2xx HTTP status swaps the list for the error layout. A later successful
                // response hides error_layout but shows the list again only if total is nonzero.
                if (!response.isSuccessful()) {
                    //获取数据异常
                    error_layout.setVisibility(View.VISIBLE);
                    mPtrFrameLayout.setVisibility(View.GONE);
                    ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
                } else {
                    // A body that reports failure shows its message. The visible layouts stay
                    // as they were.
                    if (response.body().isSuccess()) {//请求成功代码
                        // A successful body hides both placeholder layouts before deciding between
                        // the empty view and the list.
                        error_layout.setVisibility(View.GONE);
                        no_order_layout.setVisibility(View.GONE);
                        // The success branch reads getData() without a null check, so a successful
                        // body must carry data.
                        OrderListExtBean orderListExtBean = response.body().getData();
                        // total is updated before anything else, so the next onLoadMore guard uses
                        // the server's latest count.
                        total = orderListExtBean.getTotal();
                        // With no orders the list is hidden and loadMoreFinish is not called, so
                        // the footer keeps its previous state.
                        if (total == 0) {
                            //无订单
                            mPtrFrameLayout.setVisibility(View.GONE);
                            no_order_layout.setVisibility(View.VISIBLE);
                        } else {
                            no_order_layout.setVisibility(View.GONE);
                            mPtrFrameLayout.setVisibility(View.VISIBLE);
                            // Branches on the page number echoed in the response body, not on the
                            // requested page. A non-1 page appends to the adapter of the current
                            // role, which must already exist from an earlier page-1 response.
                            if (orderListExtBean.getPage() == 1) {
                                // The response's own list object becomes orderList, so later pages
                                // are added to that object and item clicks read from it.
                                orderList = orderListExtBean.getOrderList();
                                if ("0".equals(role)) {
                                    adapter0 = new MyOrdersFragment0Adapter(
                                            getActivity(), orderList, handler);
                                    mlistview.setAdapter(adapter0);
                                } else {
                                    adapter1 = new MyOrdersFragment1Adapter(
                                            getActivity(), orderList, handler);
                                    mlistview.setAdapter(adapter1);
                                }

                            } else {// 上拉加载更多
                                if ("0".equals(role)) {
                                    // Both branches append the same way; they differ only in which
                                    // adapter receives the grown list through setData.
                                    orderList.addAll(orderListExtBean.getOrderList());
                                    adapter0.setData(orderList);
                                } else {
                                    orderList.addAll(orderListExtBean.getOrderList());
                                    adapter1.setData(orderList);
                                }

                            }
                            // The first argument is true when this page brought no orders, the
                            // second is true while rows * page < total. With rows 15, page 2 and
                            // total 31, 30 < 31 keeps load-more on; with total 30 it ends.
                            loadmore.loadMoreFinish((orderListExtBean.getOrderList().size() == 0 ? true
                                    : false), (rows * page >= total) ? false : true);
                        }


                    } else {
                        // Any body-level failure is reported with the server's message, whether it
                        // came from a refresh or a load-more.
                        ToastUtils.showShort(getActivity(), response.body().getErrorMsg());
                        if (page > 1) {//加载更多失败：下次重新加载这一页
                            // Steps the field back so the next load-more asks for the same page
                            // again. After a failed page 3 the field becomes 2, and the next
                            // onLoadMore raises it back to 3.
                            MyOrders_DSH_Fragment.this.page = page - 1;
                            loadmore.loadMoreError(0, "点击加载更多");
                        }
                    }
                }
                //刷新加载完成
                mPtrFrameLayout.refreshComplete();
            }

            @Override
            public void onFailure(Call<BaseResponse<OrderListExtBean>> call, Throwable t) {
                //刷新加载完成
                mPtrFrameLayout.refreshComplete();
                // A network or conversion failure swaps the list for the error layout, as a
                // non-2xx status does.
                error_layout.setVisibility(View.VISIBLE);
                mPtrFrameLayout.setVisibility(View.GONE);
                ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
            }
        });

    }

    //******************************取消订单*********************************
    private void cancelOrder(String order_id) {

        //创建loading对话框
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        // Shown before the call is queued, and dismissed in both callbacks so it closes on success
        // and on failure.
        loadDialog.show();
        //发请求取消订单
        RestClient.getInstance().cancelOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // The field is checked for null before dismiss. Because the field is shared, a
                // second action started before this one returns replaces it, and this callback
                // dismisses the newer dialog.
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (!response.isSuccessful()) {
                    //获取数据异常
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                } else {
                    // response.body() is read without a null check; the status check above is the
                    // only guard before it.
                    if (response.body().isSuccess()) {//请求成功代码
                        ToastUtils.showShort(mActivity, "删除成功！");
                        // The field is reset before the reload, so load-more continues counting
                        // from page 1 after the list is rebuilt.
                        page = 1;
                        requestData(member_id, page, rows, role, status);
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                //获取数据异常
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });

    }

    //******************************提醒接单*********************************
    private void remindReceive(String order_id) {

        //创建loading对话框
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        // Same dialog pattern as cancelOrder: shown first, dismissed in either callback.
        loadDialog.show();
        //发请求提醒接单
        RestClient.getInstance().remindReceive(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (!response.isSuccessful()) {
                    //获取数据异常
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                } else {
                    if (response.body().isSuccess()) {//请求成功代码
                        // A successful reminder only shows a toast; the list is not reloaded.
                        ToastUtils.showShort(mActivity, "提醒成功！");

                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                //获取数据异常
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });

    }

    //******************************提醒发货*********************************
    private void remindDelivery(String order_id) {

        //创建loading对话框
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        // Shows the shared loading dialog before queueing the request.
        loadDialog.show();
        //提醒发货
        RestClient.getInstance().remindDelivery(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (!response.isSuccessful()) {
                    //获取数据异常
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                } else {
                    if (response.body().isSuccess()) {//请求成功代码
                        // Like remindReceive, success ends with a toast and no list reload.
                        ToastUtils.showShort(mActivity, "提醒成功！");

                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                //获取数据异常
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    //******************************确认收货*********************************
    private void confirmReceiptOrder(String order_id) {

        //创建loading对话框
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        // Shows the shared loading dialog before queueing the request.
        loadDialog.show();
        //发请求确认收货
        RestClient.getInstance().confirmReceiptOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (!response.isSuccessful()) {
                    //获取数据异常
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                } else {
                    if (response.body().isSuccess()) {//请求成功代码
                        ToastUtils.showShort(mActivity, "提交成功！");
                        // A successful confirmation reloads page 1, which rebuilds the list and
                        // its adapter.
                        page = 1;
                        requestData(member_id, page, rows, role, status);
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                //获取数据异常
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    //******************************接单*********************************
    private void receiveOrder(String order_id) {

        //创建loading对话框
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        // Shows the shared loading dialog before queueing the request.
        loadDialog.show();
        //发请求接单
        RestClient.getInstance().receiveOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (!response.isSuccessful()) {
                    //获取数据异常
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                } else {
                    if (response.body().isSuccess()) {//请求成功代码
                        ToastUtils.showShort(mActivity, "接单成功！");
                        // A successful response reloads page 1 so the list reflects the server's
                        // current order data.
                        page = 1;
                        requestData(member_id, page, rows, role, status);
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                //获取数据异常
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    //******************************拒单*********************************
    private void refuseOrder(String order_id) {

        //创建loading对话框
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        // Shows the shared loading dialog before queueing the request.
        loadDialog.show();
        //发请求拒单
        RestClient.getInstance().refuseOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (!response.isSuccessful()) {
                    //获取数据异常
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                } else {
                    if (response.body().isSuccess()) {//请求成功代码
                        ToastUtils.showShort(mActivity, "拒单成功！");
                        // A successful response reloads page 1 so the list reflects the server's
                        // current order data.
                        page = 1;
                        requestData(member_id, page, rows, role, status);
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                //获取数据异常
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    //******************************确认送货*********************************
    private void confirmDeliveryOrder(String order_id) {

        //创建loading对话框
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        // Shows the shared loading dialog before queueing the request.
        loadDialog.show();
        //发请求确认送货
        RestClient.getInstance().confirmDeliveryOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (!response.isSuccessful()) {
                    //获取数据异常
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                } else {
                    if (response.body().isSuccess()) {//请求成功代码
                        ToastUtils.showShort(mActivity, "提交成功！");
                        // A successful response reloads page 1 so the list reflects the server's
                        // current order data.
                        page = 1;
                        requestData(member_id, page, rows, role, status);
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                //获取数据异常
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    //******************************提醒收货*********************************
    private void remindReceipt(String order_id) {

        //创建loading对话框
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        // Shows the shared loading dialog before queueing the request.
        loadDialog.show();
        //发请求提醒收货
        MLog.i("提醒收货请求时order_id:" + order_id);
        // The order id is logged before the call and the error message after it. These logs are
        // the only difference from the other reminder methods.
        RestClient.getInstance().remindReceipt(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                MLog.i("提醒收货请求返回");
                // Retrofit gives a null body for non-2xx responses, so the log line checks for
                // null before reading the message.
                if (response.body() != null) {
                    MLog.i("errorMsg:" + response.body().getErrorMsg());
                }
                if (!response.isSuccessful()) {
                    //获取数据异常
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                } else {
                    // Unlike the log above, this line reads the body without a null check; it is
                    // reached only after isSuccessful() returned true.
                    if (response.body().isSuccess()) {//请求成功代码
                        ToastUtils.showShort(mActivity, "提醒成功！");
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                //获取数据异常
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on the layout's queue 150 ms after every resume. It starts an automatic refresh,
        // which calls onRefreshBegin, resets page to 1 and reloads the list each time the fragment
        // comes back.
        mPtrFrameLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }
}
