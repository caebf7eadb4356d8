/*
 * Lists the member's collected products and lets a row cancel its collection. Loading starts from
 * a delayed autoRefresh in setControl: onRefreshBegin sets page to 1 and calls searchProductList.
 * The load-more handler calls it with the next page while total allows. searchProductList and
 * cancelStar share loadDialog, page, total and productList, and change them inside Retrofit
 * callbacks. handler is passed to the adapter, so message 101 with a product id runs cancelStar,
 * which reloads page 1 after a successful call.
 */
package com.meldarel.market.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldarel.market.R;
import com.meldarel.market.adapter.MyCollect_SP_FragmentAdapter;
import com.meldarel.market.base.BaseFragment;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.externalBean.CollectionListExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.SPFUtil;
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
 * Shows the member's collected products (collection type "0") with pull-to-refresh and paged
 * load-more. Page 1 builds a new adapter from its list; a later page is appended to that list.
 */
public class MyCollect_SP_Fragment extends BaseFragment {

    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadmore;
    private ListView mlistview;
    /**
     * One field serves both the list request and the cancel request; each callback dismisses the
     * dialog stored here at the time it runs.
     */
    Dialog loadDialog;

    MyCollect_SP_FragmentAdapter adapter;
    /**
     * Each page-1 response replaces this list, possibly with null; later pages are added to the
     * same object the adapter was given.
     */
    List<Product> productList = new ArrayList<>();
    /**
     * Total product count from the last successful response; 0 before any, which keeps load-more
     * from requesting a page.
     */
    private int total;
    /**
     * Page last requested, from 1 upward; raised by load-more and lowered again when that later
     * page fails.
     */
    private int page = 1;
    private int rows = 15;//每页显示个数

    private String collection_type = "0";//收藏类型   1收藏店铺   0收藏商品
    private String member_id = "";

    /**
     * The adapter receives this handler; what 101 carries a product id String in obj for
     * cancelStar, and other codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    String product_id = (String) msg.obj;
                    cancelStar(product_id);
                    break;
            }
        }
    };

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mycollect_fragment, container, false);
        // member_id is fixed when the view is created and used by every request after that.
        member_id = SPFUtil.getString(getActivity(), "member_id");
        return view;
    }

    @Override
    protected void setFindViewById(View view) {
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.mPtrFrameLayout);
        loadmore = (LoadMoreListViewContainer) view.findViewById(R.id.loadmore);
        mlistview = (ListView) view.findViewById(R.id.mlistview);
    }

    @Override
    protected void setListener() {

        // 下拉刷新及上拉加载更多的处理
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull is allowed only when mlistview itself cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mlistview, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                /**下拉刷新逻辑*/
                page = 1;
                searchProductList(member_id, page, rows);
            }
        });
        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();

        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                /**上拉加载更多逻辑*/
                if (total > page * rows) {
                    // Incremented before the request; a failure in either callback decrements it
                    // so the same page is retried.
                    page = page + 1;
                    searchProductList(member_id, page, rows);
                }
            }
        });

        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    @Override
    protected void setControl() {

        // Delayed by 150 ms; autoRefresh triggers onRefreshBegin and so the first load of page 1.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }

    /**
     * The callbacks read this page argument, not the field, so each response is handled as the
     * page it asked for.
     */
    private void searchProductList(String member_id, int page, int rows) {
        // Reuses a dialog that is already showing rather than opening a second one.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
            loadDialog.show();
        }

        RestClient.getInstance().searchCollectionList(member_id, collection_type, page, rows).enqueue(new Callback<BaseResponse<CollectionListExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<CollectionListExtBean>> call, Response<BaseResponse<CollectionListExtBean>> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (!response.isSuccessful()) {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                } else {
                    if (response.body().isSuccess()) {
                        CollectionListExtBean collectionListExtBean = response.body().getData();

                        total = collectionListExtBean.getTotal();
                        // Logs the reported total for each successful response.
                        Log.i("market", "total:" + total);
                        // A later page is appended only when the current list and the returned
                        // page both exist; otherwise the page-1 path replaces the list and builds
                        // a new adapter.
                        if (page > 1 && productList != null && collectionListExtBean.getProductList() != null) {
                            // 上拉加载更多: a later page is appended to the products the adapter shows.
                            productList.addAll(collectionListExtBean.getProductList());
                            adapter.notifyDataSetChanged();
                        } else {
                            productList = collectionListExtBean.getProductList();
                            if (productList != null) {
                                adapter = new MyCollect_SP_FragmentAdapter(getActivity(), productList, handler);
                                mlistview.setAdapter(adapter);
                            } else {
                                ToastUtils.showShort(mActivity, "暂无收藏");
                            }
                        }
                        // Reports an empty list and whether more pages remain. With total 20 and
                        // rows 15, page 1 gives 15 < 20, so more remain; page 2 gives 30 >= 20, so
                        // none.
                        loadmore.loadMoreFinish(productList == null || productList.size() == 0, rows * page >= total ? false : true);
                    } else {
                        //业务异常:异常信息
                        ToastUtils.showShort(getActivity(), response.body().getErrorMsg());
                    }
                }
                // Rolls the field back after an unsuccessful later page: a failed page 2 returns
                // it to 1, so the next load-more tests total > 15 and requests page 2 again.
                if (page > 1 && !(response.isSuccessful() && response.body().isSuccess())) {//加载更多失败：下次重新加载这一页
                    MyCollect_SP_Fragment.this.page = page - 1;
                    loadmore.loadMoreError(0, "点击加载更多");
                }
                // Closes the pull-to-refresh header after every response, including those from
                // load-more.
                mPtrFrameLayout.refreshComplete();
            }

            @Override
            public void onFailure(Call<BaseResponse<CollectionListExtBean>> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
                mPtrFrameLayout.refreshComplete();
                // A transport failure rolls back a later page the same way and shows the retry
                // footer.
                if (page > 1) {//加载更多失败：下次重新加载这一页
                    MyCollect_SP_Fragment.this.page = page - 1;
                    loadmore.loadMoreError(0, "点击加载更多");
                }
            }
        });
    }

    //取消收藏
    public void cancelStar(String product_id) {
        // A fresh dialog is always created here, replacing whatever loadDialog held.
        loadDialog = Tools.createLoadingDialog(mActivity, "提交中~请稍后...");
        loadDialog.show();
        // After a successful call the list reloads from page 1, so the cancelled product
        // disappears only when that reload answers.
        RestClient.getInstance().saveCollectionProduct(product_id, member_id, "1").enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Dismissed before any reload, so the isShowing check in searchProductList finds
                // no dialog and shows a new loading dialog.
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "取消收藏成功");
                        page = 1;
                        searchProductList(member_id, page, rows);
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
                mPtrFrameLayout.refreshComplete();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "取消收藏失败");
                mPtrFrameLayout.refreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }


}
