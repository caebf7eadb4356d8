/*
 * Shows the signed-in member's orders for the fixed status "200" as a paged list, with
 * pull-to-refresh, automatic load-more and a set of order actions. setContentView reads member_id
 * and role from preferences, setFindViewById binds the views, and setListener wires the refresh,
 * load-more and item-click callbacks. Each onResume triggers a refresh, which resets page to 1 and
 * calls requestData; load-more raises page and calls it again. The list adapters receive the
 * shared handler, and each message they post is sent to one network action; the actions that
 * change an order reload page 1 when they succeed.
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

public class MyOrders_DFH_Fragment extends BaseFragment {
    String member_id = "";
    /**
     * One-based number of the last page requested. It is reset to 1 on refresh, raised by
     * load-more, and stepped back by one when a later page fails.
     */
    int page = 1;
    /**
     * Page size sent with every list request; the load-more checks multiply it by page.
     */
    private int rows = 15;
    public String role = "0";
    /**
     * Status filter passed unchanged to every getOrderList call.
     */
    String status = "200";
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadmore;
    /**
     * Order count from the last successful list response; load-more compares it with page * rows.
     */
    private int total;
    /**
     * Rows backing the list. A page-1 response replaces it and later pages are appended, so an
     * item's position in the list view indexes it directly.
     */
    List<Order> orderList = new ArrayList<>();
    MyOrdersFragment0Adapter adapter0;
    MyOrdersFragment1Adapter adapter1;
    private ListView mlistview;

    View error_layout, no_order_layout;
    private Button continuebuy_btn;
    /**
     * Holds only the dialog of the most recently started action; each callback dismisses whatever
     * dialog the field refers to when it runs.
     */
    Dialog loadDialog;

    /**
     * Receives action requests from the adapters. msg.what selects the action and msg.obj must
     * hold the order id as a String. Codes that match no case are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String order_id;
            switch (msg.what) {
                case 101://0删除订单
                    order_id = (String) msg.obj;
                    cancelOrder(order_id);
                    break;
                case 102://0提醒接单
                    order_id = (String) msg.obj;
                    remindReceive(order_id);
                    break;
                case 104://0提醒发货
                    order_id = (String) msg.obj;
                    remindDelivery(order_id);
                    break;
                case 105://0确认收货
                    order_id = (String) msg.obj;
                    confirmReceiptOrder(order_id);
                    break;
                case 201://1接单
                    order_id = (String) msg.obj;
                    receiveOrder(order_id);
                    break;
                case 202://1拒单
                    order_id = (String) msg.obj;
                    refuseOrder(order_id);
                    break;
                case 204://1确认发货
                    order_id = (String) msg.obj;
                    confirmDeliveryOrder(order_id);
                    break;
                case 205://1提醒收货
                    order_id = (String) msg.obj;
                    remindReceipt(order_id);
                    break;

            }
        }
    };

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myorders_fragment, container, false);
        // member_id is read without a default, while role defaults to "0". Role "0" selects
        // MyOrdersFragment0Adapter and any other value selects MyOrdersFragment1Adapter.
        member_id = SPFUtil.getString(getActivity(), "member_id");
        role = SPFUtil.getString(getActivity(), "role", "0");
        return view;
    }

    @Override
    protected void setFindViewById(View view) {
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.mPtrFrameLayout);
        loadmore = (LoadMoreListViewContainer) view.findViewById(R.id.loadmore);
        mlistview = (ListView) view.findViewById(R.id.mlistview);
        error_layout =  view.findViewById(R.id.error_layout);
        no_order_layout =  view.findViewById(R.id.no_order_layout);
        continuebuy_btn = (Button) view.findViewById(R.id.continuebuy_btn);
    }

    @Override
    protected void setListener() {
        continuebuy_btn.setOnClickListener(this);
        // Keeps the refresh header showing for at least 1000 ms, even when the request returns
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        // Stops a sideways swipe from being taken as a pull-down.
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down only starts a refresh when the list is already scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mlistview, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts at page 1. The response then replaces orderList and
                // rebuilds the adapter.
                page = 1;
                requestData(member_id, page, rows, role, status);
            }
        });

        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();
        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Requests another page only while loaded rows fall short of total. For example,
                // with total 40 and rows 15: 40 > 15 loads page 2, 40 > 30 loads page 3, and 40 >
                // 45 fails, so loading stops.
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
                // Uses the same orderList the adapter was built from, so the tapped position maps
                // to that order.
                Order order = orderList.get(position);
                od.putExtra("Order", order);
                startActivity(od);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Waits 150 ms after each resume, then starts an automatic refresh. This reloads page 1
        // each time the fragment returns, including after OrderDetailActivity closes.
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
        // Ignores rapid repeat clicks, so one tap cannot start two MainActivity instances.
        if (TimeCommonUtils.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.continuebuy_btn:
                // Finishes the running MainActivity through its static instance, which must be
                // non-null here, then starts a new one with "now_point" set to 1.
                MainActivity.instance.finish();
                Intent toMain = new Intent(mActivity, MainActivity.class);
                toMain.putExtra("now_point",1);
                mActivity.startActivity(toMain);
                break;
        }

    }

    /**
     * The final page and role parameters shadow the fields, so the callback sees the values this
     * request was made with even if the fields change before it returns.
     */
    public void requestData(String member_id, final int page, final int rows, final String role, String status) {
        RestClient.getInstance().getOrderList(member_id, page, rows, role, status).enqueue(new Callback<BaseResponse<OrderListExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<OrderListExtBean>> call, Response<BaseResponse<OrderListExtBean>> response) {
                if (response.isSuccessful()) {
                    // Reached only after an HTTP success; the body's own success flag decides
                    // between showing data and showing its error message.
                    if (response.body().isSuccess()) {
                        error_layout.setVisibility(View.GONE);
                        no_order_layout.setVisibility(View.GONE);
                        OrderListExtBean orderListExtBean = response.body().getData();
                        total = orderListExtBean.getTotal();
                        // A total of 0 hides the list and shows the empty layout. No load-more
                        // state is updated in this branch.
                        if (total==0){
                            mPtrFrameLayout.setVisibility(View.GONE);
                            no_order_layout.setVisibility(View.VISIBLE);

                        } else {
                            no_order_layout.setVisibility(View.GONE);
                            mPtrFrameLayout.setVisibility(View.VISIBLE);
                            // Chooses between replace and append using the page the server
                            // reports, not the local field. Page 1 builds a new adapter for the
                            // role and binds the handler to it.
                            if (orderListExtBean.getPage() == 1) {
                                orderList = orderListExtBean.getOrderList();
                                if ("0".equals(role)) {
                                    adapter0 = new MyOrdersFragment0Adapter(getActivity(), orderList, handler);
                                    mlistview.setAdapter(adapter0);
                                } else {
                                    adapter1 = new MyOrdersFragment1Adapter(getActivity(), orderList, handler);
                                    mlistview.setAdapter(adapter1);
                                }
                            } else {
                                // Appending needs the adapter created by an earlier page-1
                                // response for the same role. The combined list is handed back to
                                // that adapter.
                                if ("0".equals(role)) {
                                    orderList.addAll(orderListExtBean.getOrderList());
                                    adapter0.setData(orderList);
                                } else {
                                    orderList.addAll(orderListExtBean.getOrderList());
                                    adapter1.setData(orderList);
                                }
                            }
                            // Passes whether this page came back empty and whether rows * page <
                            // total still leaves more. For example, page 2 with total 40 gives 30
                            // < 40, so more remain.
                            loadmore.loadMoreFinish(orderListExtBean.getOrderList().size() == 0, rows * page < total);
                        }
                    } else {
                        ToastUtils.showShort(getActivity(), response.body().getErrorMsg());
                        // On a failed later page, the field is stepped back. For example, if page
                        // 3 fails, page becomes 2; the next load-more sees 40 > 30 and asks for
                        // page 3 again.
                        if (page > 1) {//加载更多失败：下次重新加载这一页
                            MyOrders_DFH_Fragment.this.page = page - 1;
                            loadmore.loadMoreError(0, "点击加载更多");
                        }
                    }
                } else {
                    // A non-2xx response swaps the list for the error layout until a later request
                    // succeeds.
                    error_layout.setVisibility(View.VISIBLE);
                    mPtrFrameLayout.setVisibility(View.GONE);

                    ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
                }
                // Runs after every onResponse branch, so the refresh header always closes.
                mPtrFrameLayout.refreshComplete();
            }

            @Override
            public void onFailure(Call<BaseResponse<OrderListExtBean>> call, Throwable t) {
                // A network or conversion failure ends the refresh and shows the error layout in
                // place of the list.
                mPtrFrameLayout.refreshComplete();
                error_layout.setVisibility(View.VISIBLE);
                mPtrFrameLayout.setVisibility(View.GONE);

                ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    //=====================================0删除=====================================
    private void cancelOrder(String order_id) {
        // Shows a blocking loading dialog until the call returns. Both callbacks dismiss it before
        // doing anything else.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();

        RestClient.getInstance().cancelOrder(order_id)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (loadDialog != null) {
                            loadDialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                ToastUtils.showShort(mActivity, "删除成功！");
                                // On success, resets to page 1 and reloads, so the deleted order
                                // leaves the list and total is recomputed.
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

    //=====================================0提醒接单=====================================
    private void remindReceive(String order_id) {
        // This reminder changes no list state, so success only shows a toast and nothing is
        // reloaded.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();

        // The server is told only the order id; member and role are not sent with this call.
        RestClient.getInstance().remindReceive(order_id)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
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

    //=====================================0提醒发货=====================================
    private void remindDelivery(String order_id) {
        // Like remindReceive: a toast on success, with no reload of the list.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();

        RestClient.getInstance().remindDelivery(order_id)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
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

    //=====================================0确认收货=====================================
    private void confirmReceiptOrder(String order_id) {
        // Confirming receipt changes the order, so a success below reloads page 1.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();

        RestClient.getInstance().confirmReceiptOrder(order_id)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (loadDialog != null) {
                            loadDialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                ToastUtils.showShort(mActivity, "提交成功！");
                                // Resetting page before requestData keeps later load-more checks
                                // counting from the fresh first page.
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

    //=====================================1接单=====================================
    private void receiveOrder(String order_id) {
        // Accepting an order is followed by a page-1 reload on success, which resets orderList and
        // the role's adapter.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();

        RestClient.getInstance().receiveOrder(order_id)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (loadDialog != null) {
                            loadDialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                ToastUtils.showShort(mActivity, "接单成功！");
                                // The reload goes through requestData with the current role, so
                                // the role-1 adapter is rebuilt from the new first page.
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

    //=====================================1拒单=====================================
    private void refuseOrder(String order_id) {
        // Refusing an order uses the same dialog, toast and page-1 reload pattern as receiveOrder.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();

        RestClient.getInstance().refuseOrder(order_id)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (loadDialog != null) {
                            loadDialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                ToastUtils.showShort(mActivity, "拒单成功！");
                                // Without this reload, the refused order would stay on screen with
                                // its old state until the next refresh.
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

    //=====================================1确认发货=====================================
    private void confirmDeliveryOrder(String order_id) {
        // Confirming delivery reloads page 1 on success, as the other state-changing actions do.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();

        RestClient.getInstance().confirmDeliveryOrder(order_id)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (loadDialog != null) {
                            loadDialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                ToastUtils.showShort(mActivity, "提交成功！");
                                // page is set to 1 before the request, so a failed reload leaves
                                // page at 1 rather than a later value.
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

    //=====================================1提醒收货=====================================
    private void remindReceipt(String order_id) {
        // Sends a receipt reminder for the order. Success shows only a toast and the list is left
        // as it is.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();

        RestClient.getInstance().remindReceipt(order_id)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        // The dialog is dismissed before the result is checked, so it closes
                        // whether the call succeeds or fails.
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
}
