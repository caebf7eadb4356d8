/*
 * Shows a paged, pull-to-refresh list of orders for the stored member and role, and runs actions
 * on single orders from that list. A pull-down refresh, which is also fired shortly after each
 * resume, resets page to 1 and calls requestData, which replaces the list. The load-more footer
 * asks for the next page while the server total exceeds the rows already covered, and requestData
 * appends that page. The adapter is chosen by role and receives the handler, whose message codes
 * route an order id to one of eight action methods. Each action shows the shared loading dialog
 * and sends one request; five of them reload page 1 on success.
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
 * The BaseFragment hooks overridden here inflate the layout, look up views and wire listeners.
 * mActivity, used by onClick and the action methods, is inherited from BaseFragment.
 */
public class MyOrders_All_Fragment extends BaseFragment{

    private LayoutInflater mInflater;
    String member_id = "";
    /**
     * The 1-based page last requested. Load-more increments it before sending, and it is set back
     * by one only when a later page returns a business error.
     */
    int page = 1;
    /**
     * Page size, sent with every list request and also used in the load-more and has-more checks.
     */
    private int rows = 15;
	/**
	 * "0" selects MyOrdersFragment0Adapter; any other value selects MyOrdersFragment1Adapter.
	 */
	public String role="0";
    /**
     * Passed unchanged to every list request; nothing in this class assigns it, so it stays empty.
     */
    String status = "";//订单状态
    /**
     * Backs the adapter and the item-click lookup: page 1 replaces it with the server's list, and
     * later pages are appended to it.
     */
    List<Order> orderList = new ArrayList<Order>();
    private PtrFrameLayout mPtrFrameLayout;
    private ListView mlistview;
    private LoadMoreListViewContainer loadmore;
    /**
     * Server-reported order count from the last successful response. It is 0 until then, so
     * load-more requests nothing before the first page arrives.
     */
    private int total;
    MyOrdersFragment0Adapter adapter0;
    MyOrdersFragment1Adapter adapter1;
    View error_layout,no_order_layout;
    private Button continuebuy_btn;
    /**
     * Shared by all action methods; each call overwrites it with a new dialog, and that call's
     * callbacks dismiss whichever dialog the field holds at that moment.
     */
    Dialog loadDialog ;
    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.myorders_fragment, container, false);
        mInflater = LayoutInflater.from(getActivity());
        // Read each time the view is created. Every list and action request in this fragment
        // reuses member_id and role from here.
        member_id = SPFUtil.getString(getActivity(), "member_id");
        // Falls back to "0" when no role is stored, which selects MyOrdersFragment0Adapter.
        role = SPFUtil.getString(getActivity(), "role","0");
        return view;
    }

    @Override
    protected void setFindViewById(View view) {
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.mPtrFrameLayout);
        loadmore = (LoadMoreListViewContainer) view.findViewById(R.id.loadmore);
        mlistview = (ListView) view.findViewById(R.id.mlistview);

        error_layout = view.findViewById(R.id.error_layout);
        no_order_layout = view.findViewById(R.id.no_order_layout);

        //去逛逛...
        continuebuy_btn = (Button) view.findViewById(R.id.continuebuy_btn);
    }

    @Override
    protected void setListener() {
        // The fragment itself handles the click; onClick switches on the view id.
        continuebuy_btn.setOnClickListener(this);
        // 下拉刷新
        mPtrFrameLayout.setLoadingMinTime(1000);
        // A mostly horizontal drag does not start a pull-to-refresh.
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list cannot scroll further up, so a pull in the
                // middle of the list scrolls it instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mlistview, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to 1 makes requestData's response take the replace branch instead of
                // appending.
                page = 1;
                requestData(member_id, page, rows, role, status);//请求页面
            }
        });

        // load more container
        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();
        // Fires when the footer is reached. Example with total 40 and rows 15: page 1 gives 40 >
        // 15, so page 2 is requested; then 40 > 30, so page 3; then 40 > 45 fails and nothing more
        // is sent.
        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (total > page * rows) {
                    page++;
                    requestData(member_id, page, rows, role, status);//请求页面
                }
            }
        });

        //item的点击事件
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent od = new Intent(getActivity(), OrderDetailActivity.class);
                // The position indexes orderList directly, because the adapter was built on the
                // same list object and no header views are added.
                Order order_item = orderList.get(position);
                // Passes the Order as an extra, so Order must be a type putExtra accepts
                // (Serializable or Parcelable).
                od.putExtra("Order", order_item);
                startActivity(od);
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs after 150 ms through the frame's message queue. autoRefresh leads to the same
        // onRefreshBegin as a manual pull, so every resume reloads page 1 and drops any appended
        // pages.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * is given to whichever adapter is created, and each message carries the order id in obj.
     */
    public Handler handler =new  Handler(){
        public void  handleMessage(Message msg){
            {
                super.handleMessage(msg);
                String order_id;
                // Codes 101 to 105 and 201 to 205 each map to one action method. Any other code is
                // ignored. obj is cast to String, so a sender must put the order id String there.
                switch(msg.what){
                    case 101:
                        //取消订单
                        order_id = (String)msg.obj;
                        cancelOrder(order_id);
                        break;
                    case 102:
                        //提醒接单
                        order_id = (String)msg.obj;
                        remindReceive(order_id);
                        break;
                    case 104:
                        //提醒发货
                        order_id = (String)msg.obj;
                        remindDelivery(order_id);
                        break;
                    case 105:
                        //确认收货
                        order_id = (String)msg.obj;
                        confirmReceiptOrder(order_id);
                        break;
                    case 201:
                        //接单
                        order_id = (String)msg.obj;
                        receiveOrder(order_id);
                        break;
                    case 202:
                        //拒单
                        order_id = (String)msg.obj;
                        refuseOrder(order_id);
                        break;
                    case 204:
                        //确认发货
                        order_id = (String)msg.obj;
                        confirmDeliveryOrder(order_id);
                        break;
                    case 205:
                        //提醒确认收货
                        order_id = (String)msg.obj;
                        remindReceipt(order_id);
                        break;
                }
            }
        }
    };
    @Override
    protected void setControl() {

    }

    @Override
    public void onClick(View v) {
        //防止快速重复点击
        if (TimeCommonUtils.isFastDoubleClick()) {
            // Taps that come within TimeCommonUtils' fast-click window are dropped.
            return;
        }
        switch (v.getId()) {
            case R.id.continuebuy_btn:
                // Finishes the running MainActivity through its static instance before starting a
                // new one with now_point set to 1, so the new activity replaces it rather than
                // being stacked on top.
                MainActivity.instance.finish();
                Intent toMain = new Intent(mActivity, MainActivity.class);
                toMain.putExtra("now_point", 1);
                mActivity.startActivity(toMain);
                break;
        }
    }
    /**
     * 请求订单列表
     */
    public void requestData(String member_id, final int page, final int rows, final String role, String status) {

        // page, rows and role are final parameters, so the callback reads the values of this
        // request rather than the fields, which may change before the response arrives. Whether to
        // replace or append is decided from the page the server reports.
        RestClient.getInstance().getOrderList(member_id, page, rows, role, status).enqueue(new Callback<BaseResponse<OrderListExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<OrderListExtBean>> call, Response<BaseResponse<OrderListExtBean>> response) {
                // isSuccessful covers the HTTP status only; isSuccess on the body is the server's
                // business result, and the two failures are handled differently below.
                if (response.isSuccessful()) {
                    if(response.body().isSuccess()) {
                    	error_layout.setVisibility(View.GONE);
                        no_order_layout.setVisibility(View.GONE);
                        OrderListExtBean orderListExtBean = response.body().getData();
                        total = orderListExtBean.getTotal();
                        // A total of 0 hides the whole refresh frame and shows the empty-order
                        // view instead of an empty list.
                        if (total == 0){
                            mPtrFrameLayout.setVisibility(View.GONE);
                            no_order_layout.setVisibility(View.VISIBLE);
                        }else {
                            no_order_layout.setVisibility(View.GONE);
                            mPtrFrameLayout.setVisibility(View.VISIBLE);
                            // 如果是第一页，直接刷新
                            if (orderListExtBean.getPage() == 1) {
                                // The response's list object becomes orderList, and a new adapter
                                // is built on it for the current role, which discards any earlier
                                // pages.
                                orderList = orderListExtBean.getOrderList();
                                if ("0".equals(role)) {
                                    adapter0 = new MyOrdersFragment0Adapter(getActivity(),
                                            orderList,handler);
                                    mlistview.setAdapter(adapter0);
                                } else {
                                    adapter1 = new MyOrdersFragment1Adapter(getActivity(),
                                            orderList,handler);
                                    mlistview.setAdapter(adapter1);
                                }
                            } else {
                                // 如果是其他页面，则累加数据
                                if ("0".equals(role)) {
                                    // Appends into the same list and hands it to the existing
                                    // adapter. This relies on adapter0 having been created by an
                                    // earlier page-1 response for the same role.
                                    orderList.addAll(orderListExtBean.getOrderList());
                                    adapter0.setData(orderList);
                                } else {
                                    orderList.addAll(orderListExtBean.getOrderList());
                                    adapter1.setData(orderList);
                                }
                            }
                            // The first argument says whether this page came back empty, and the
                            // second whether more remain. Example: rows 15, page 3, total 40 gives
                            // 45 >= 40, so more is false; page 2 gives 30 < 40, so more is true.
                            loadmore.loadMoreFinish(orderListExtBean.getOrderList().size() == 0, rows * page >= total ? false : true);
                        }
                    } else {
                        // A business error shows the server message; the list, empty and
                        // error views are left as they were.
                        ToastUtils.showShort(getActivity(), response.body().getErrorMsg());
                        if (page > 1) {//加载更多失败：下次重新加载这一页
                            // The outer-class prefix is needed because the page parameter hides
                            // the field. Example: a failed page 3 sets the field back to 2, so the
                            // next load-more checks total > 30 and asks for page 3 again.
                            MyOrders_All_Fragment.this.page = page - 1;
                            loadmore.loadMoreError(0, "点击加载更多");
                        }
                    }
                } else {
                    // A non-2xx HTTP status hides the list and shows the error view, replacing
                    // whatever was shown before.
                    error_layout.setVisibility(View.VISIBLE);
                    mPtrFrameLayout.setVisibility(View.GONE);
                    ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
                }
                // Runs for every response outcome, so the pull-down header always closes. The
                // load-more footer is updated only in the paths above.
                mPtrFrameLayout.refreshComplete();
            }

            @Override
            public void onFailure(Call<BaseResponse<OrderListExtBean>> call, Throwable t) {
                // A transport failure or an exception while reading the response ends up here. It
                // closes the header first, then shows the same error view as an HTTP error.
                mPtrFrameLayout.refreshComplete();
                error_layout.setVisibility(View.VISIBLE);
                mPtrFrameLayout.setVisibility(View.GONE);
                ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
            }
        });
    }
    /**
     * 取消订单
     */
    private void cancelOrder(String order_id) {
        // Creates and shows a loading dialog in the shared field. Both callbacks dismiss it before
        // reporting the result.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        Call<BaseResponse> call = RestClient.getInstance().cancelOrder(order_id);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if(loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "删除成功！");
                        // After a successful cancel, page 1 is reloaded, so the list shows the
                        // server's current state and appended pages are dropped.
                        page = 1;
                        requestData(member_id, page, rows, role,status);//请求页面
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if(loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }
    /**
     * 提醒接单
     */
    private void remindReceive(String order_id) {
        // Sends the remind-receive request and shows a message on the result. The list is not
        // reloaded on success.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        Call<BaseResponse> call = RestClient.getInstance().remindReceive(order_id);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if(loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    // Only a message is shown here; page and orderList are left as they were.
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
                if(loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }
    /**
     * 提醒发货
     */
    private void remindDelivery(String order_id) {
        // Same flow as remindReceive but calls the remindDelivery endpoint; the list is not
        // reloaded.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        Call<BaseResponse> call = RestClient.getInstance().remindDelivery(order_id);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if(loadDialog != null) {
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
                if(loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }
    /**
     * 确认收货
     */
    private void confirmReceiptOrder(String order_id) {
        // Sends the confirm-receipt request. On business success it reloads page 1, like
        // cancelOrder.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
	    Call<BaseResponse> call = RestClient.getInstance().confirmReceiptOrder(order_id);
	    call.enqueue(new Callback<BaseResponse>() {
	        @Override
	        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
	            if(loadDialog != null) {
                    loadDialog.dismiss();
                }
	            if (response.isSuccessful()) {
	                if (response.body().isSuccess()) {
	                    ToastUtils.showShort(mActivity, "提交成功！");
	                    // Resetting the field first makes the reload replace the list, and the
	                    // next load-more starts from page 2.
	                    page = 1;
	                    requestData(member_id, page, rows, role,status);//请求页面
	                } else {
	                    ToastUtils.showShort(mActivity, response.body().getErrorMsg());
	                }
	            } else {
	                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
	            }
	        }
	        @Override
	        public void onFailure(Call<BaseResponse> call, Throwable t) {
	            if(loadDialog != null) {
                    loadDialog.dismiss();
                }
	            ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
	        }
	    });
	}
    /**
     * 接单
     */
    private void receiveOrder(String order_id) {
        // Sends the receive-order request. On success it shows a message and reloads page 1 so the
        // list shows the updated order.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        Call<BaseResponse> call = RestClient.getInstance().receiveOrder(order_id);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if(loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "接单成功！");
                        page = 1;
                        requestData(member_id, page, rows, role,status);//请求页面
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if(loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }
	/**
     * 拒单
     */
    private void refuseOrder(String order_id) {
        // Sends the refuse-order request. On success it reloads page 1, and on a business error it
        // shows the server's message.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
	    Call<BaseResponse> call = RestClient.getInstance().refuseOrder(order_id);
	    call.enqueue(new Callback<BaseResponse>() {
	        @Override
	        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
	            if(loadDialog != null) {
                    loadDialog.dismiss();
                }
	            if (response.isSuccessful()) {
	                if (response.body().isSuccess()) {
	                    ToastUtils.showShort(mActivity, "拒单成功！");
	                    page = 1;
	                    requestData(member_id, page, rows, role,status);//请求页面
	                } else {
	                    ToastUtils.showShort(mActivity, response.body().getErrorMsg());
	                }
	            } else {
	                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
	            }
	        }
	        @Override
	        public void onFailure(Call<BaseResponse> call, Throwable t) {
	            if(loadDialog != null) {
                    loadDialog.dismiss();
                }
	            ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
	        }
	    });
    }
    /**
     * 确认发货
     */
    private void confirmDeliveryOrder(String order_id) {
        // Sends the confirm-delivery request. On success it reloads page 1 the same way as
        // confirmReceiptOrder.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        Call<BaseResponse> call = RestClient.getInstance().confirmDeliveryOrder(order_id);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if(loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "提交成功！");
                        page = 1;
                        requestData(member_id, page, rows, role,status);//请求页面
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if(loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }
    /**
     * 提醒确认收货
     */
    private void remindReceipt(String order_id) {
        // Sends the remind-receipt request and only shows the result. Like the other two
        // reminders, it leaves the list and page unchanged.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        Call<BaseResponse> call = RestClient.getInstance().remindReceipt(order_id);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if(loadDialog != null) {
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
                if(loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }
}
