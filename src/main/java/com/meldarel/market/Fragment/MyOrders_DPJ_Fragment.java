/*
 * Shows the stored member's orders in a pull-to-refresh list that loads more pages as it scrolls,
 * and runs order actions that are requested through the handler. Each refresh resets page to 1,
 * and requestData then replaces orderList and builds a new adapter. Later pages are appended to
 * that same list, and the adapter is told of the change. Messages sent to the handler carry an
 * order id in obj, and each message code starts one REST call. Each call shows the shared loading
 * dialog, and the calls that change an order's state reload page 1 on success. orderList is the
 * list the adapter holds, so list positions index it directly.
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

/**
 * 我的订单列表页面
 */
public class MyOrders_DPJ_Fragment extends BaseFragment {

    private LayoutInflater mInflater;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadmore;
    private ListView mlistview;
    View error_layout, no_order_layout;
    private Button continuebuy_btn;
    String member_id = "";
    /**
     * The 1-based page most recently requested. Load-more increments it before the request, and a
     * failed load-more decrements it again so the same page is retried.
     */
    int page = 1;//当前页数
    private int rows = 15;//每页条数
    /**
     * The order count from the last successful response. It is compared with page * rows to decide
     * whether another page exists.
     */
    private int total;
    /**
     * Sent with each list request. "0" selects MyOrdersFragment0Adapter, and any other value
     * selects MyOrdersFragment1Adapter.
     */
    public String role = "0";
    /**
     * Passed unchanged to every list request made by this fragment.
     */
    String status = "400";
    MyOrdersFragment0Adapter adapter0;
    MyOrdersFragment1Adapter adapter1;
    /**
     * Shared by all action methods. Each action assigns a new dialog here, and its callbacks
     * dismiss whichever dialog the field holds at that moment.
     */
    Dialog loadDialog;
    /**
     * After the first page loads, this field and the adapter refer to the same list object.
     * Appending here and then calling setData keeps item positions matching orders.
     */
    List<Order> orderList = new ArrayList<>();

    @Override
    protected View setContentView(LayoutInflater inflater,
                                  ViewGroup container, Bundle savedInstanceState  ) {
        View view = inflater.inflate(R.layout.myorders_fragment, container, false);
        mInflater = LayoutInflater.from(getActivity());
        // Read once when the view is created. Every later list request uses this value.
        member_id = SPFUtil.getString(getActivity(), "member_id");
        // Falls back to "0" when no role is stored, which selects the first adapter.
        role = SPFUtil.getString(getActivity(), "role", "0");
        return view;
    }

    @Override
    protected void setFindViewById(View view) {
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.mPtrFrameLayout);
        loadmore = (LoadMoreListViewContainer) view.findViewById(R.id.loadmore);
        mlistview = (ListView) view.findViewById(R.id.mlistview);
        error_layout = view.findViewById(R.id.error_layout);
        no_order_layout = view.findViewById(R.id.no_order_layout);
        continuebuy_btn = (Button) view.findViewById(R.id.continuebuy_btn);
    }

    @Override
    protected void setListener() {
        continuebuy_btn.setOnClickListener(this);
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // Passing mlistview as the content means a pull starts a refresh only when the
                // list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mlistview, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts from page 1. In the response, page 1 replaces the list
                // rather than appending to it.
                page = 1;
                requestData(member_id, page, rows, role, status);
            }
        });

        // 上滑加载更多
        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();//使用默认的 FooterView
        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Requests the next page only while more orders exist than have been requested.
                // With total 40 and rows 15: page 1 gives 15 < 40, so page 2 is fetched; page 2
                // gives 30 < 40, so page 3 is fetched; page 3 gives 45, which is not < 40, so
                // loading stops.
                if (total > (page * rows)) {
                    page++;
                    requestData(member_id, page, rows, role, status);
                }
            }
        });

        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detailIntent = new Intent(getActivity(), OrderDetailActivity.class);
                // The list has no header views, so the click position indexes orderList directly.
                // The Order is passed to the detail screen under the key "Order".
                Order order = orderList.get(position);
                detailIntent.putExtra("Order", order);
                startActivity(detailIntent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Triggers a refresh each time the fragment resumes, for example after returning from
        // OrderDetailActivity. The refresh runs through onRefreshBegin and reloads page 1. The 150
        // ms delay posts it after the resume has finished.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }

    @Override
    protected void setControl() {

    }

    @Override
    public void onClick(View v) {
        // Ignores a tap that isFastDoubleClick reports as too soon after the previous one, so two
        // MainActivity instances are not started.
        if (!TimeCommonUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.continuebuy_btn:
                    // Finishes the current MainActivity through its static instance, then starts a
                    // new one with now_point set to 1. This depends on MainActivity.instance being
                    // set.
                    MainActivity.instance.finish();
                    Intent toMain = new Intent(mActivity, MainActivity.class);
                    toMain.putExtra("now_point", 1);
                    mActivity.startActivity(toMain);
                    break;
            }
        }
    }

    //获取我的订单列表
    public void requestData(String userId, int page, final int rows, String role, String status) {
        // The page parameter shadows the field. The callbacks read the parameter, and the field is
        // written only when a failed load-more is rolled back.
        RestClient.getInstance().getOrderList(userId, page, rows, role, status).enqueue(new Callback<BaseResponse<OrderListExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<OrderListExtBean>> call,
                                   Response<BaseResponse<OrderListExtBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        error_layout.setVisibility(View.GONE);
                        no_order_layout.setVisibility(View.GONE);
                        OrderListExtBean orderListExtBean = response.body().getData();
                        // total is updated on every successful response, so the next load-more
                        // check uses the server's latest count.
                        total = orderListExtBean.getTotal();
                        if (total == 0) {
                            // With no orders, the whole pull-to-refresh frame is hidden and only
                            // the empty layout is shown. A later response with orders shows the
                            // frame again.
                            mPtrFrameLayout.setVisibility(View.GONE);
                            no_order_layout.setVisibility(View.VISIBLE);
                        } else {
                            no_order_layout.setVisibility(View.GONE);
                            mPtrFrameLayout.setVisibility(View.VISIBLE);
                            // The choice between replacing and appending follows the page number
                            // in the response, not the local page field.
                            if (orderListExtBean.getPage() == 1) {
                                // Replaces the list object, so the previously loaded pages are
                                // dropped. The new adapter receives this same list and the
                                // handler, through which the handler's action messages are sent.
                                orderList = orderListExtBean.getOrderList();
                                if ("0".equals(role)) {
                                    adapter0 = new MyOrdersFragment0Adapter(getActivity(), orderList, handler);
                                    mlistview.setAdapter(adapter0);
                                } else {
                                    adapter1 = new MyOrdersFragment1Adapter(getActivity(), orderList, handler);
                                    mlistview.setAdapter(adapter1);
                                }

                            } else {
                                if ("0".equals(role)) {
                                    // Appends the new page to the list the current adapter already
                                    // holds. This assumes page 1 has already created that adapter.
                                    orderList.addAll(orderListExtBean.getOrderList());
                                    adapter0.setData(orderList);
                                } else {
                                    orderList.addAll(orderListExtBean.getOrderList());
                                    adapter1.setData(orderList);
                                }

                            }
                            // The first argument reports whether this page came back empty. The
                            // second reports whether more remain: with rows 15, page 3 and total
                            // 40, 45 >= 40 gives false; with page 2, 30 < 40 gives true.
                            loadmore.loadMoreFinish(orderListExtBean.getOrderList().size() == 0, rows * page >= total ? false : true);
                        }
                    } else {
                        // A business failure shows the server message. The visibility of the
                        // layouts stays as it was.
                        ToastUtils.showShort(getActivity(), response.body().getErrorMsg());
                        if (page > 1) {//加载更多失败：下次重新加载这一页
                            MyOrders_DPJ_Fragment.this.page = page - 1;
                            loadmore.loadMoreError(0, "点击加载更多");
                        }
                    }
                } else {
                    error_layout.setVisibility(View.VISIBLE);
                    mPtrFrameLayout.setVisibility(View.GONE);
                    ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
                }
                // Reached from every branch of onResponse, so the pull-to-refresh header is always
                // released, whatever the outcome.
                mPtrFrameLayout.refreshComplete();
            }

            @Override
            public void onFailure(Call<BaseResponse<OrderListExtBean>> call, Throwable t) {
                // A network or parsing failure releases the refresh header first, then shows the
                // same error state as an HTTP failure.
                mPtrFrameLayout.refreshComplete();

                error_layout.setVisibility(View.VISIBLE);
                mPtrFrameLayout.setVisibility(View.GONE);
                ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    //取消订单
    private void cancelOrder(String order_id) {
        // The dialog stays up until either callback dismisses it. The null check there guards the
        // shared field.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().cancelOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call,
                                   Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "删除成功！");
                        // After a successful delete, the list reloads from page 1. The removed
                        // order disappears, and load-more starts again from the first page.
                        page = 1;
                        requestData(member_id, page, rows, role, status);
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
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

    //顾客提醒接单
    private void remindReceive(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        // A reminder does not change the order, so neither callback reloads the list.
        RestClient.getInstance().remindReceive(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call,
                                   Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "提醒成功！");
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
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

    //买家提醒配送
    private void remindDelivery(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        // Works the same way as remindReceive, calling the remindDelivery endpoint. The list is
        // not reloaded.
        RestClient.getInstance().remindDelivery(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call,
                                   Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "提醒成功！");
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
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

    //买家确认收货
    private void confirmReceiptOrder(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().confirmReceiptOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call,
                                   Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "提交成功！");
                        // Confirming receipt changes the order, so page 1 is reloaded to show the
                        // new state.
                        page = 1;
                        requestData(member_id, page, rows, role, status);
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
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

    //卖家接单
    private void receiveOrder(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().receiveOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call,
                                   Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "接单成功！");
                        // Accepting the order changes it, so the list reloads from page 1.
                        page = 1;
                        requestData(member_id, page, rows, role, status);
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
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

    //卖家拒单
    private void refuseOrder(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().refuseOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call,
                                   Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "拒单成功！");
                        // A refused order changes state, so the list reloads from page 1.
                        page = 1;
                        requestData(member_id, page, rows, role, status);
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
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
     
    //卖家确认配送
    private void confirmDeliveryOrder(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().confirmDeliveryOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call,
                                   Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "提交成功！");
                        // Submitting delivery changes the order, so the list reloads from page 1
                        // in the same way.
                        page = 1;
                        requestData(member_id, page, rows, role, status);
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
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
     
    //卖家催单
    private void remindReceipt(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        // Only shows a message on success. As with the other reminders, the list is not reloaded.
        RestClient.getInstance().remindReceipt(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call,
                                   Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "提醒成功！");
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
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

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this fragment.
     * handleMessage therefore runs on that thread, and each action method shows its dialog there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String order_id;
            // Each handled message must carry the order id as a String in obj. A code not listed
            // here falls through with no action.
            switch (msg.what) {
                case 101://买家删除订单
                    order_id = (String) msg.obj;
                    cancelOrder(order_id);
                    break;
                case 102://买家提醒接单
                    order_id = (String) msg.obj;
                    remindReceive(order_id);
                    break;
                case 104://买家提醒配送
                    order_id = (String) msg.obj;
                    remindDelivery(order_id);
                    break;
                case 105://买家确认收货
                    order_id = (String) msg.obj;
                    confirmReceiptOrder(order_id);
                    break;
                case 201://卖家接单
                    order_id = (String) msg.obj;
                    receiveOrder(order_id);
                    break;
                case 202://卖家拒单
                    order_id = (String) msg.obj;
                    refuseOrder(order_id);
                    break;
                case 204://卖家提交配送
                    order_id = (String) msg.obj;
                    confirmDeliveryOrder(order_id);
                    break;
                case 205://卖家催单
                    order_id = (String) msg.obj;
                    remindReceipt(order_id);
                    break;
            }
        }
    };
}
