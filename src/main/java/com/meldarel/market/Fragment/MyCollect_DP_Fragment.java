/*
 * Lists the signed-in member's collected stores and lets a row cancel its collection. setControl
 * posts an automatic pull-to-refresh, and onRefreshBegin resets page to 1 and calls
 * searchStoreList. Scrolling to the end calls searchStoreList again for the next page while total
 * says more rows exist. searchStoreList and cancelStar share loadDialog, page, total and
 * storeList, and update them from Retrofit callbacks. The adapter is built with handler, so
 * message 101 with a store id runs cancelStar, which reloads from page 1 after a successful call.
 */
package com.meldarel.market.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldarel.market.R;
import com.meldarel.market.adapter.MyCollect_DP_FragmentAdapter;
import com.meldarel.market.base.BaseFragment;
import com.meldarel.market.bean.entity.Store;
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
 * Shows the member's collected stores (collection type "1") with pull-to-refresh and paged
 * load-more. Page 1 builds a new adapter from its list; a later page is appended to that list.
 */
public class MyCollect_DP_Fragment extends BaseFragment {

    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadmore;
    private ListView mlistview;
    /**
     * Shared by searchStoreList and cancelStar; each callback dismisses whichever dialog this
     * field holds when its response arrives.
     */
    Dialog loadDialog;

    MyCollect_DP_FragmentAdapter adapter;
    /**
     * Replaced by every page-1 response, and may become null when the response has no list; later
     * pages are added to this same list object, which is the one handed to the adapter.
     */
    List<Store> storeList = new ArrayList<>();
    /**
     * Row count the server reports for the whole collection; it stays 0 until the first successful
     * response, so load-more requests nothing before then.
     */
    private int total;
    /**
     * Last page requested, counted from 1; load-more raises it before the request, and a failed
     * later page lowers it again.
     */
    private int page = 1;
    private int rows = 15;//每页显示个数

    private String collection_type = "1";//收藏类型   1收藏店铺   0收藏商品
    private String member_id = "";

    /**
     * Messages come from the adapter, which is constructed with this handler; what 101 must carry
     * the store id as a String in obj, and other codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    String store_id = (String) msg.obj;
                    cancelStar(store_id);
                    break;
            }
        }
    };


    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mycollect_fragment, container, false);
        // Read once here and reused by every list and cancel request.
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
                // Passing mlistview instead of content makes the pull depend on the list's own
                // scroll position.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mlistview, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                /**下拉刷新逻辑*/
                page = 1;
                searchStoreList(member_id, page, rows);
            }
        });
        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();

        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                /**上拉加载更多逻辑*/
                if (total > page * rows) {
                    // Raised before the call so later checks count the page now in flight; the
                    // callbacks restore it if that page fails.
                    page = page + 1;
                    searchStoreList(member_id, page, rows);
                }
            }
        });

        // Row taps do nothing; the only row action reaches this class through handler.
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    protected void setControl() {
        // autoRefresh runs 150 ms later; it fires onRefreshBegin, which performs the first page-1
        // load.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }

    /**
     * The page parameter shadows the field, and the callbacks read this argument, so they act on
     * the page that was requested even if the field changes before the answer arrives.
     */
    private void searchStoreList(String member_id, int page, int rows) {
        // A new loading dialog is made only when none is showing, so overlapping requests do not
        // stack dialogs.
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
                        // Appends only for a later page when both the current list and the
                        // returned page are non-null; every other case takes the page-1 path and
                        // builds a new adapter.
                        if (page > 1 && storeList != null && collectionListExtBean.getStoreList() != null) {
                            // 上拉加载更多: a later page is appended to the stores the adapter shows.
                            storeList.addAll(collectionListExtBean.getStoreList());
                            adapter.notifyDataSetChanged();
                        } else {
                            storeList = collectionListExtBean.getStoreList();
                            if (storeList != null) {
                                adapter = new MyCollect_DP_FragmentAdapter(getActivity(), storeList, handler);
                                mlistview.setAdapter(adapter);
                            } else {
                                ToastUtils.showShort(mActivity, "暂无收藏");
                            }
                        }
                        // The first argument reports an empty list; the second says whether more
                        // pages remain. With total 40 and rows 15, page 2 gives 30 < 40, so more
                        // remain; page 3 gives 45 >= 40, so none. A total of 0 ends paging on page
                        // 1.
                        loadmore.loadMoreFinish(storeList == null || storeList.size() == 0, rows * page >= total ? false : true);
                    } else {
                        //业务异常:异常信息
                        ToastUtils.showShort(getActivity(), response.body().getErrorMsg());
                    }
                }
                // Undoes the page raise after a failed later page: if page 3 fails, the field goes
                // back to 2, the next load-more sees total > 30 again and asks for page 3 once
                // more. A failed page 1 needs no rollback.
                if (page > 1 && !(response.isSuccessful() && response.body().isSuccess())) {//加载更多失败：下次重新加载这一页
                    MyCollect_DP_Fragment.this.page = page - 1;
                    loadmore.loadMoreError(0, "点击加载更多");
                }
                // Runs after every response so the pull-to-refresh header closes, whether the
                // request came from a pull or from load-more.
                mPtrFrameLayout.refreshComplete();

            }

            @Override
            public void onFailure(Call<BaseResponse<CollectionListExtBean>> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                mPtrFrameLayout.refreshComplete();
                ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
                // A network or parsing failure gets the same rollback and retry footer as an
                // unsuccessful response.
                if (page > 1) {//加载更多失败：下次重新加载这一页
                    MyCollect_DP_Fragment.this.page = page - 1;
                    loadmore.loadMoreError(0, "点击加载更多");
                }
            }
        });
    }

    //取消收藏
    public void cancelStar(String store_id) {
        // Unlike searchStoreList, this always creates a new dialog and stores it in loadDialog.
        loadDialog = Tools.createLoadingDialog(mActivity, "提交中~请稍后...");
        loadDialog.show();
        // On success the list is reloaded from page 1, so the cancelled store leaves the screen
        // only when that reload answers.
        RestClient.getInstance().saveCollectionStore(store_id, member_id, "1").enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Dismissing before the reload matters: searchStoreList then finds no dialog
                // showing and displays its own loading dialog.
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "取消收藏成功");
                        page = 1;
                        searchStoreList(member_id, page, rows);
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                    mPtrFrameLayout.refreshComplete();
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                    mPtrFrameLayout.refreshComplete();
                }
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
