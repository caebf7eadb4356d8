/*
 * Shows the signed-in member's orders of one fixed status, one page at a time, and runs the
 * actions that the list rows trigger. BaseFragment first calls setContentView, which reads
 * member_id and role. It then binds the views, and setListener wires up pull-to-refresh, paging
 * and item clicks. Each onResume starts an automatic refresh, so page 1 is loaded again.
 * requestData either replaces orderList with a new adapter or appends a later page to it, and it
 * switches between the list, the empty view and the error view. Row buttons post a code to
 * handler, which sends the request through act; any action that changes an order reloads the list
 * from page 1.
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
 * 待接单 tab of MyOrdersActivity: the orders of status 000, as its sibling tabs show theirs, with
 * pull-to-refresh, paging and the order actions of the list rows.
 */
public class MyOrders_DJD_Fragment extends BaseFragment {
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadmore;
    private ListView mlistview;
    String member_id = "";
    MyOrdersFragment0Adapter adapter0;
    MyOrdersFragment1Adapter adapter1;

    /**
     * page is the last page requested, counted from 1. rows is the page size sent to the server.
     * total is the server's count of matching orders; it is updated by each successful response
     * and decides whether load-more asks for another page.
     */
    int page = 1;
    private int rows = 15;
    private int total;
    Dialog loadDialog;
    /**
     * Chooses the row adapter: "0" uses MyOrdersFragment0Adapter and any other value uses
     * MyOrdersFragment1Adapter. setContentView overwrites it from SPFUtil, with "0" as the
     * default.
     */
    public String role = "0";
    String status = "000";  //000: 待接单

    View error_layout, no_order_layout;
    private Button continuebuy_btn;
    /**
     * Holds every loaded order in display order. Item clicks index into this same list, so it must
     * stay the list that the adapter shows.
     */
    List<Order> orderList = new ArrayList<>();

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myorders_fragment, container, false);
        // Both values are read each time the view is created, so values stored later are only used
        // after the next onCreateView.
        member_id = SPFUtil.getString(getActivity(), "member_id");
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
        // The refresh header stays for at least 1000 ms, and sideways drags do not start a pull.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when mlistview is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mlistview, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting page sends page 1, so the response replaces the list instead of
                // appending to it.
                page = 1;
                requestData(member_id, page, rows, role, status);
            }
        });
        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();
        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Example with rows 15 and total 40: from page 1, 40 > 15 requests page 2; then 40
                // > 30 requests page 3; then 40 > 45 is false, so nothing more is requested.
                if (total > page * rows) {
                    page++;
                    requestData(member_id, page, rows, role, status);
                }
            }
        });
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent od = new Intent(getActivity(), OrderDetailActivity.class);
                // position indexes orderList, the same list held by the adapter, so the clicked
                // row's Order goes to OrderDetailActivity.
                od.putExtra("Order", orderList.get(position));
                startActivity(od);
            }
        });
    }

    /**
     * Handed to both adapters: row buttons send these codes with the order id in msg.obj.
     */
    public Handler handler = new Handler() {
        // msg.obj carries the order id. Each code maps to one RestClient call, and act's last
        // argument says whether success reloads the list. Any other code is ignored.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String order_id = (String) msg.obj;
            switch (msg.what) {
                case 101://取消订单
                    act(RestClient.getInstance().cancelOrder(order_id), "删除成功！", true);
                    break;
                case 102://提醒接单
                    act(RestClient.getInstance().remindReceive(order_id), "提醒成功！", false);
                    break;
                case 104://提醒发货
                    act(RestClient.getInstance().remindDelivery(order_id), "提醒成功！", false);
                    break;
                case 105://确认收货
                    act(RestClient.getInstance().confirmReceiptOrder(order_id), "提交成功！", true);
                    break;
                case 201://接单
                    act(RestClient.getInstance().receiveOrder(order_id), "接单成功！", true);
                    break;
                case 202://拒单
                    act(RestClient.getInstance().refuseOrder(order_id), "拒单成功！", true);
                    break;
                case 204://确认送货
                    act(RestClient.getInstance().confirmDeliveryOrder(order_id), "提交成功！", true);
                    break;
                case 205://提醒收货
                    act(RestClient.getInstance().remindReceipt(order_id), "提醒成功！", false);
                    break;
            }
        }
    };

    @Override
    protected void setControl() {
    }

    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped.
        if (!TimeCommonUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.continuebuy_btn:
                    // The running MainActivity is finished and a new one is started with now_point
                    // 1.
                    MainActivity.instance.finish();
                    Intent toMain = new Intent(mActivity, MainActivity.class);
                    toMain.putExtra("now_point", 1);
                    mActivity.startActivity(toMain);
                    break;
            }
        }
    }

    /**
     * The parameters hide the fields of the same names, so page inside the callback is the page
     * requested, not the field's current value. Both callbacks end the pull-to-refresh animation
     * on every path.
     */
    public void requestData(String member_id, int page, int rows, String role, String status) {
        //发请求获取订单列表
        RestClient.getInstance().getOrderList(member_id, page, rows, role, status).enqueue(new Callback<BaseResponse<OrderListExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<OrderListExtBean>> call, Response<BaseResponse<OrderListExtBean>> response) {
                // A non-2xx HTTP response hides the list and shows the error layout.
                if (!response.isSuccessful()) {
                    error_layout.setVisibility(View.VISIBLE);
                    mPtrFrameLayout.setVisibility(View.GONE);
                    ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
                } else if (response.body().isSuccess()) {
                    error_layout.setVisibility(View.GONE);
                    no_order_layout.setVisibility(View.GONE);
                    OrderListExtBean orderListExtBean = response.body().getData();
                    // total is stored before any other branching, so the next load-more check uses
                    // the newest count.
                    total = orderListExtBean.getTotal();
                    if (total == 0) {
                        //无订单
                        mPtrFrameLayout.setVisibility(View.GONE);
                        no_order_layout.setVisibility(View.VISIBLE);
                    } else {
                        mPtrFrameLayout.setVisibility(View.VISIBLE);
                        // The branch follows the page number the server sends back, not the page
                        // that was requested.
                        if (orderListExtBean.getPage() == 1) {
                            // Page 1 replaces orderList and builds a new adapter for the current
                            // role around that list, which drops any rows loaded before.
                            orderList = orderListExtBean.getOrderList();
                            if ("0".equals(role)) {
                                adapter0 = new MyOrdersFragment0Adapter(getActivity(), orderList, handler);
                                mlistview.setAdapter(adapter0);
                            } else {
                                adapter1 = new MyOrdersFragment1Adapter(getActivity(), orderList, handler);
                                mlistview.setAdapter(adapter1);
                            }
                        } else {// 上拉加载更多
                            // Later pages are appended to orderList, and the adapter created for
                            // page 1 is given the grown list.
                            orderList.addAll(orderListExtBean.getOrderList());
                            if ("0".equals(role)) {
                                adapter0.setData(orderList);
                            } else {
                                adapter1.setData(orderList);
                            }
                        }
                        // The first argument is true when this page came back empty. The second
                        // says whether more pages remain: with rows 15, page 2 and total 40, 30 <
                        // 40 gives true.
                        loadmore.loadMoreFinish(orderListExtBean.getOrderList().size() == 0,
                                rows * page < total);
                    }
                } else {
                    ToastUtils.showShort(getActivity(), response.body().getErrorMsg());
                    if (page > 1) {//加载更多失败：下次重新加载这一页
                        // The field is stepped back so that the next load-more increments it to
                        // the same page. For example, a failed page 3 sets the field to 2, and the
                        // next load-more asks for page 3 again.
                        MyOrders_DJD_Fragment.this.page = page - 1;
                        loadmore.loadMoreError(0, "点击加载更多");
                    }
                }
                //刷新加载完成
                mPtrFrameLayout.refreshComplete();
            }

            @Override
            public void onFailure(Call<BaseResponse<OrderListExtBean>> call, Throwable t) {
                // A network failure behaves like a non-2xx response: the list is hidden and the
                // error layout is shown.
                mPtrFrameLayout.refreshComplete();
                error_layout.setVisibility(View.VISIBLE);
                mPtrFrameLayout.setVisibility(View.GONE);
                ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    /**
     * Sends one order action behind a loading dialog and toasts the outcome; an action that
     * changes the order reloads the list from page 1, a reminder leaves it as it is.
     */
    private void act(Call<BaseResponse> call, final String okMsg, final boolean reload) {
        // A new loading dialog is stored in the field before the call is queued, and each callback
        // dismisses it before it shows a toast.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (!response.isSuccessful()) {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                } else if (response.body().isSuccess()) {
                    ToastUtils.showShort(mActivity, okMsg);
                    if (reload) {
                        // A successful action that changes an order reloads from page 1, which
                        // replaces the whole list.
                        page = 1;
                        requestData(member_id, page, rows, role, status);
                    }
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
    public void onResume() {
        super.onResume();
        // After a 150 ms delay, autoRefresh runs the PtrHandler's onRefreshBegin, so every return
        // to this fragment reloads page 1.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }
}
