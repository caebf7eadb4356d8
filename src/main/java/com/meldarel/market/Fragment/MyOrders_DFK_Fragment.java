/*
 * Shows a paged list of the signed-in member's orders and lets the user act on them.
 * Pull-to-refresh and load-more both call requestData. requestData replaces or extends orderList
 * and the role-specific adapter, and uses the shared page and total fields to decide whether more
 * pages remain. Adapter buttons post Messages to handler, which dispatches to one REST action
 * method per message code; most successful actions reload page 1. member_id and role are read in
 * setContentView, and the views are bound in setFindViewById, before setListener wires them, so
 * any request assumes those steps ran first.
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
import retrofit2.Response;

public class MyOrders_DFK_Fragment extends BaseFragment{

    private LayoutInflater mInflater;
    private ListView mlistview;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadmore;

    View error_layout;
    View no_order_layout;
    private Button continuebuy_btn;

    /**
     * Sent unchanged with every list request; it is read from shared preferences once, when the
     * view is created.
     */
    String member_id = "";

    /**
     * One-based page counter shared by refresh, load-more and the action callbacks. Refresh and
     * successful actions reset it to 1, load-more increments it, and a failed load-more steps it
     * back.
     */
    int page = 1;
    /**
     * Order count from the last successful list response; load-more compares it against page *
     * rows to decide whether another page exists.
     */
    private int total;
    /**
     * Page size sent to the server; load-more and loadMoreFinish both use it to work out how many
     * orders have been fetched so far.
     */
    private int rows = 15;
    /**
     * "0" selects MyOrdersFragment0Adapter, and any other value selects MyOrdersFragment1Adapter;
     * the preference lookup falls back to "0".
     */
    public String role = "0";
    /**
     * Fixed filter passed with every list request; nothing in this class changes it.
     */
    String status = "100";

    /**
     * Backing list handed to the adapter. A page-1 response replaces it with the response's list,
     * and later pages append to it, so item click positions index straight into it.
     */
    List<Order> orderList = new ArrayList<>();
    MyOrdersFragment0Adapter adapter0;
    MyOrdersFragment1Adapter adapter1;

    /**
     * Holds only the most recent loading dialog; each action method overwrites it before showing a
     * new one.
     */
    Dialog loadDialog;

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myorders_fragment, container, false);
        mInflater = LayoutInflater.from(getActivity());
        // Read here, before any request, because every requestData call passes this field.
        member_id = SPFUtil.getString(getActivity(), "member_id");
        // Read once per view creation, so the adapter type stays fixed for the fragment's
        // lifetime.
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
        //设置下拉最小时间
        mPtrFrameLayout.setLoadingMinTime(1000);
        // Keeps sideways swipes from starting a pull-to-refresh.
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {


            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a refresh only when the list is scrolled to its top, so pulling down
                // mid-list scrolls instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mlistview, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting first makes the response take the page-1 branch, which replaces the
                // list instead of appending to stale rows.
                page = 1;
                requestData(member_id, page, rows, role, status);
            }
        });
        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();
        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // With total 40 and rows 15: at page 2, 40 > 30, so page 3 is requested; at page
                // 3, 40 > 45 is false and nothing is sent.
                if(total>page*rows){
                    page++;
                    requestData(member_id, page, rows, role, status);
                }
            }
        });

        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent od = new Intent(getActivity(), OrderDetailActivity.class);
                // The list position maps one-to-one onto orderList, because the adapter was built
                // on the same list.
                Order order = orderList.get(position);
                // Order must be Parcelable or Serializable for this putExtra overload; the detail
                // screen reads it back under the key "Order".
                od.putExtra("Order",order);
                startActivity(od);

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the pull-to-refresh programmatically after a 150 ms delay, which goes through
        // onRefreshBegin and reloads page 1 on every resume.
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
        // Ignores taps that come too soon after the previous one, so a double tap cannot start two
        // MainActivity instances.
        if (TimeCommonUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.continuebuy_btn:

                // Finishes the running MainActivity through its static instance, then starts a
                // fresh one with now_point set to 1.
                MainActivity.instance.finish();
                Intent toMain = new Intent(mActivity, MainActivity.class);
                toMain.putExtra("now_point", 1);
                mActivity.startActivity(toMain);

                break;

        }
    }

    /**
     * These parameters shadow the fields of the same names; only the callbacks' explicit
     * MyOrders_DFK_Fragment.this.page writes change the field. The response, not the request,
     * decides between replacing and appending, through getPage().
     */
    public void requestData(String member_id, int page, int rows, String role, String status) {
        RestClient.getInstance().getOrderList(member_id, page, rows, role, status).enqueue(new retrofit2.Callback<BaseResponse<OrderListExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<OrderListExtBean>> call, Response<BaseResponse<OrderListExtBean>> response) {


                // A non-2xx HTTP status shows the error layout and hides the list. A body-level
                // failure shows a toast and leaves the current layouts as they are.
                if (response.isSuccessful()) {

                    // Clears both placeholder layouts before deciding which view to show, so a
                    // placeholder from an earlier empty or failed load does not linger.
                    if (response.body().isSuccess()) {
                        error_layout.setVisibility(View.GONE);
                        no_order_layout.setVisibility(View.GONE);

                        OrderListExtBean orderListExtBean = response.body().getData();

                        // Stored for the load-more handler, which reads it on the next scroll to
                        // the end.
                        total = orderListExtBean.getTotal();

                        // A total of 0 hides the whole refresh container, list included, in favour
                        // of the empty-orders layout.
                        if (total == 0) {//没有订单

                            mPtrFrameLayout.setVisibility(View.GONE);
                            no_order_layout.setVisibility(View.VISIBLE);
                        } else {//有订单
                            no_order_layout.setVisibility(View.GONE);
                            mPtrFrameLayout.setVisibility(View.VISIBLE);
                            // The page-1 branch builds a new adapter around the freshly returned
                            // list. It passes handler so the adapter's buttons can post action
                            // messages back to this fragment.
                            if (orderListExtBean.getPage() == 1) {
                                orderList = orderListExtBean.getOrderList();
                                if ("0".equals(role)) {
                                    adapter0 = new MyOrdersFragment0Adapter(mActivity, orderList, handler);
                                    mlistview.setAdapter(adapter0);
                                } else {
                                    adapter1 = new MyOrdersFragment1Adapter(mActivity, orderList, handler);
                                    mlistview.setAdapter(adapter1);
                                }
                            } else {
                                if ("0".equals(role)) {
                                    // Appending relies on the adapter already created by a page-1
                                    // response for the same role; setData then hands it the grown
                                    // list.
                                    orderList.addAll(orderListExtBean.getOrderList());
                                    adapter0.setData(orderList);
                                } else {
                                    orderList.addAll(orderListExtBean.getOrderList());
                                    adapter1.setData(orderList);
                                }
                            }
                            // The page and rows here are requestData's parameters, not the fields.
                            // The first argument marks an empty batch, and the second tells the
                            // footer whether more remain. With page 2, rows 15 and total 40, 30 <
                            // 40 keeps load-more on.
                            loadmore.loadMoreFinish(orderListExtBean.getOrderList().size()==0, rows * page < total);
                        }

                    } else {
                        ToastUtils.showShort(getActivity(), response.body().getErrorMsg());
                        if (page > 1) {//加载更多失败：下次重新加载这一页
                            // The field is written explicitly because the parameter shadows it. A
                            // failed request for page 3 leaves the field at 2, so the next
                            // load-more with total 40 checks 40 > 30 and asks for page 3 again.
                            MyOrders_DFK_Fragment.this.page = page - 1;
                            // Puts the footer into its error state with code 0 and a tap-to-retry
                            // message, so the user can trigger the page again.
                            loadmore.loadMoreError(0, "点击加载更多");
                        }
                    }
                } else {
                    // On a non-2xx status the list is hidden outright, whether the request was a
                    // refresh or a load-more.
                    error_layout.setVisibility(View.VISIBLE);
                    mPtrFrameLayout.setVisibility(View.GONE);
                    ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
                }
                // Called on every onResponse path, success or failure, so the pull header's
                // spinner always stops.
                mPtrFrameLayout.refreshComplete();
            }

            @Override
            public void onFailure(Call<BaseResponse<OrderListExtBean>> call, Throwable t) {
                // A network failure ends the refresh and swaps in the error layout, the same as a
                // non-2xx status; the page field is not stepped back here.
                mPtrFrameLayout.refreshComplete();
                error_layout.setVisibility(View.VISIBLE);
                mPtrFrameLayout.setVisibility(View.GONE);
                ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
            }
        });

    }

    /**
     * Shared by all the action methods: a loading dialog is shown, the call is enqueued, and both
     * callbacks dismiss the dialog and toast the outcome. On success this one reloads page 1.
     */
    private void cancelOrder(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().cancelOrder(order_id).enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "删除成功！");
                        // Resetting the page makes the reload replace the whole list, so the
                        // changed order's new state shows without stale appended pages.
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

    /**
     * Unlike cancelOrder, a success here only shows a toast; the list is not reloaded.
     */
    private void remindReceive(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().remindReceive(order_id).enqueue(new retrofit2.Callback<BaseResponse>() {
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

    /**
     * Same flow as remindReceive against a different endpoint; success only shows a toast.
     */
    private void remindDelivery(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().remindDelivery(order_id).enqueue(new retrofit2.Callback<BaseResponse>() {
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

    /**
     * Reloads page 1 on success, as cancelOrder does, so the order's changed status shows.
     */
    private void confirmReceiptOrder(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().confirmReceiptOrder(order_id).enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "提交成功！");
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

    /**
     * Success reloads page 1, as the other state-changing actions do.
     */
    private void receiveOrder(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().receiveOrder(order_id).enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "接单成功！");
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

    /**
     * Success reloads page 1; a body-level failure shows the server's message and leaves the list
     * as it is.
     */
    private void refuseOrder(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().refuseOrder(order_id).enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "拒单成功！");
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

    /**
     * Success reloads page 1 through requestData, like the other state-changing actions.
     */
    private void confirmDeliveryOrder(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().confirmDeliveryOrder(order_id).enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "提交成功！");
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

    /**
     * Reminder only: success shows a toast, with no reload.
     */
    private void remindReceipt(String order_id) {
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().remindReceipt(order_id).enqueue(new retrofit2.Callback<BaseResponse>() {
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



    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper, which the
     * adapters post to. Every message code expects an order id String in obj; codes with no case
     * are ignored.
     */
    public  Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            String order_id;
            switch (msg.what) {
                case 101://取消支付按钮按钮
                    // The cast requires obj to be a String; any other type throws
                    // ClassCastException.
                    order_id = (String) msg.obj;

                    cancelOrder(order_id);

                    break;

                case 102://提醒收货 按钮
                    order_id = (String) msg.obj;

                    remindReceive(order_id);
                    break;

                case 104://提醒发货：
                    order_id = (String) msg.obj;

                    remindDelivery(order_id);

                    break;

                case 105://确认收货
                    order_id = (String) msg.obj;

                    confirmReceiptOrder(order_id);

                    break;

                // The 2xx codes, like the 1xx ones above, each map to one action method.
                case 201://接单
                    order_id = (String) msg.obj;
                    receiveOrder(order_id);
                    break;

                case 202://拒单
                    order_id = (String) msg.obj;
                    refuseOrder(order_id);
                    break;

                case 204://确认配送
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
}
