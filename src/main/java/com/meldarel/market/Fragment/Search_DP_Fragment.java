/*
 * Searches stores by the keyword typed in the host activity and shows the results in a paged list
 * with pull-to-refresh and automatic load-more. setControl captures the keyword and requests page
 * 1; a pull restarts at page 1, and load-more asks for the next page while the server total
 * exceeds what has been loaded. searchDPList is the one place that updates the shared paging state
 * (page, total, storeList, adapter), and only after a successful response. The adapter gets
 * handler, and a message with what 101 sends a store's collection request through
 * saveCollectionDP, which reloads page 1 on success.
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
import android.widget.EditText;
import android.widget.ListView;

import com.meldarel.market.R;
import com.meldarel.market.adapter.Search_DP_FragmentAdapter;
import com.meldarel.market.base.BaseFragment;
import com.meldarel.market.bean.entity.Store;
import com.meldarel.market.bean.externalBean.StoreListExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.MLog;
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
import retrofit2.Response;

public class Search_DP_Fragment extends BaseFragment {
    /**
     * store_name is captured only in setControl, so pull-to-refresh and load-more keep querying
     * that keyword even if the text box is edited afterwards.
     */
    private String member_id="",store_name="";
    Search_DP_FragmentAdapter adapter;
    EditText keyWord_et;
    Dialog loadDialog;

    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadmore;
    private ListView mlistview;
    /**
     * Total match count reported by the server; with rows 15 and total 40, load-more fires after
     * page 1 (40 > 15) and page 2 (40 > 30) but not after page 3 (40 > 45 is false).
     */
    private int total;
    /**
     * Last page shown; a refresh resets it to 1 before the request, while load-more leaves it
     * unchanged until the next page arrives.
     */
    int page = 1;
    private int rows=15;
    List<Store> storeList = new ArrayList<>();
    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listview_rl_fragment, container, false);
        // Read once per view creation and passed to every search and collection request.
        member_id= SPFUtil.getString(getActivity(),"member_id");
        return view;
    }

    @Override
    protected void setFindViewById(View v) {
        // Looked up in the activity rather than in v because the search box belongs to the host
        // layout, not this fragment's view.
        keyWord_et =  (EditText) getActivity().findViewById(R.id.keyWord_et);
        mPtrFrameLayout = (PtrFrameLayout) v.findViewById(R.id.mPtrFrameLayout);
        loadmore = (LoadMoreListViewContainer) v.findViewById(R.id.loadmore);
        mlistview = (ListView) v.findViewById(R.id.mlistview);
    }

    @Override
    protected void setListener() {
        // Keeps the refresh header visible for at least 1000 ms even when the response is faster.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mlistview, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page =1 ;
                searchDPList(member_id,store_name,page,rows);

            }
        });
        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();
        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // page * rows is the count already requested; the check stops requests once the
                // list holds total items.
                if (total > page*rows) {
                    // The page field only advances in the success callback, so a failed load-more
                    // asks for the same page again next time.
                    searchDPList(member_id,store_name,page+1,rows);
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
        store_name = keyWord_et.getText().toString().trim();

        MLog.i("搜索的内容="+store_name);
        page=1;
        searchDPList(member_id,store_name,page,rows);

    }

    @Override
    public void onClick(View v) {

    }
    /**
     * 查询店铺列表数据
     *
     * @param member_id
     * @param page
     * @param rows
     */
    private void searchDPList(String member_id,String store_name,final int page,final int rows) {
        // A dialog that is already showing is reused, so a reload started from saveCollectionDP
        // keeps its submit dialog and dismisses it when this response arrives.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
            loadDialog.show();
        }
        Call<BaseResponse<StoreListExtBean>> call = RestClient.getInstance().searchDPList(member_id,store_name, page, rows);
        call.enqueue(new retrofit2.Callback<BaseResponse<StoreListExtBean>>() {

            @Override
            public void onResponse(Call<BaseResponse<StoreListExtBean>> call, Response<BaseResponse<StoreListExtBean>> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                // A non-2xx response uses fixed text; the footer error is raised only for page >
                // 1, because page 1 comes from a refresh or a new search rather than load-more.
                if (response.isSuccessful() == false) {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                    if (page > 1) loadmore.loadMoreError(0, "抱歉获取数据异常！请联系管理员~");
                } else if (response.body().isSuccess() == false) {
                    ToastUtils.showShort(mActivity, "搜索店铺错误信息:" + response.body().getErrorMsg());
                    if (page > 1) loadmore.loadMoreError(0, "搜索店铺错误信息:" + response.body().getErrorMsg());

                } else {
                    StoreListExtBean storeBean = response.body().getData();
                    // Page 1 replaces storeList and the adapter; a later page is appended to them.
                    Search_DP_Fragment.this.page = page;
                    // storeList is replaced by the server's list object, so later pages are
                    // appended to that same list.
                    if (page == 1) {
                        storeList = storeBean.getStoreList();
                        adapter = new Search_DP_FragmentAdapter(mActivity, storeList,handler);
                        mlistview.setAdapter(adapter);
                    } else {
                        storeList.addAll(storeBean.getStoreList());
                        adapter.notifyDataSetChanged();
                    }
                    total = storeBean.getTotal();
                    // The first argument marks an empty page; the second says more remain. For
                    // example page 3 with rows 15 and total 40 gives 45 >= 40, so no more pages.
                    loadmore.loadMoreFinish(storeBean.getStoreList().size() == 0, !(rows * page >= total));//如果是最后一页 更新控件状态
                }
                // Runs after every branch so a pull-to-refresh always ends, even on a server
                // error.
                mPtrFrameLayout.refreshComplete();
            }

            @Override
            public void onFailure(Call<BaseResponse<StoreListExtBean>> call, Throwable t) {
                mPtrFrameLayout.refreshComplete();
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                if (page > 1) loadmore.loadMoreError(0, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    /**
     * 保存店铺（添加、添加关注）返回后重新加载列表
     */
    private void saveCollectionDP( String store_id,  String member_id,String operation_type) {
        // Unlike searchDPList, this always builds a new dialog.
        loadDialog = Tools.createLoadingDialog(mActivity, "提交中~请稍后...");
        loadDialog.show();
        Call<BaseResponse> call = RestClient.getInstance().saveCollectionStore(store_id,member_id,operation_type);
        call.enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful() == false) {
                    if (loadDialog != null) {
                        loadDialog.dismiss();
                    }
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");

                } else if (response.body().isSuccess() == false) {
                    if (loadDialog != null) {
                        loadDialog.dismiss();
                    }
                    ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                } else {
                    // The dialog is left open on success; searchDPList finds it showing and
                    // dismisses it when the reloaded list arrives.
                    page =1;
                    searchDPList(member_id,store_name,page,rows);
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
     * 子线程回调主线程Handler
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 101 is the only code handled; any other what value is ignored.
            switch (msg.what) {
                case 101:
                    //加入我的收藏
                    Bundle bundle = msg.getData();
                    // A missing store_id becomes an empty string and a missing operation_type
                    // becomes "0" before the request is sent.
                    String store_id = bundle.getString("store_id", "");
                    String operation_type=bundle.getString("operation_type","0");
                    saveCollectionDP(store_id,member_id,operation_type);
                    break;

            }
        }
    };
}
