/*
 * Shows a product's comments in a pull-to-refresh list that loads more pages as it is scrolled,
 * reading the product id from the launching intent. The lifecycle hooks inflate the layout, find
 * the views, wire the listeners and then start an automatic refresh. Refresh resets the shared
 * page counter to 1. Load-more advances it while the server's total exceeds the rows already
 * requested. requestData's callback replaces or appends the list and reports the outcome to both
 * containers.
 */
package com.meldarel.market.activity.home;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.meldarel.market.R;
import com.meldarel.market.adapter.PinglunMoreAdapter;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.Comment;
import com.meldarel.market.bean.externalBean.CommentListExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;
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
 * @Description 品论区
 */
public class PinglunMoreActivity extends BaseActivity implements View.OnClickListener{

    private ImageView back_icon;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadmore;
    private ListView mlistview;
    View error_layout;
    private View view;
    /**
     * Replaced outright when page 1 arrives, so the adapter is rebuilt around the new list; later
     * pages are appended to it.
     */
    List<Comment> comment_List = new ArrayList<>();
    PinglunMoreAdapter adapter;
    /**
     * One-based page last requested; both the refresh and load-more handlers change it before
     * calling requestData.
     */
    int page = 1;
    private int rows = 15;
    private int total;  //总共条数
    String product_id = "";
    @Override
    protected void setContentView() {
        view = LayoutInflater.from(this).inflate(R.layout.pinglun_more, null);
        setContentView(view);
        // Needs the intent to carry extras; a missing product id falls back to the empty string.
        product_id = getIntent().getExtras().getString("product_id","");
    }

    @Override
    protected void setFindViewById() {
        back_icon = (ImageView)findViewById(R.id.back_icon);
        mPtrFrameLayout = (PtrFrameLayout)findViewById(R.id.mPtrFrameLayout);
        loadmore = (LoadMoreListViewContainer)findViewById(R.id.loadmore);
        mlistview = (ListView)findViewById(R.id.mlistview);
        error_layout = findViewById(R.id.error_layout);
    }

    @Override
    protected void setListener() {
        back_icon.setOnClickListener(this);
        // Keeps the refresh header visible for at least 1000 ms, even when the reply is faster.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows pulling only when the list itself can't scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mlistview, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                requestData(product_id,page,rows);
            }
        });
        // load more container
        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();
        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // With 15 rows and a total of 40, page 2 covers 30 rows, so page 3 is requested;
                // at page 3 the check 40 > 45 fails and nothing is sent.
                if (total > page * rows) {
                    page++;
                    requestData(product_id,page,rows);
                }
            }
        });
    }

    @Override
    protected void setControl() {
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Triggers onRefreshBegin, so the first page loads through the same path as a
                // manual pull.
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }
    @Override
    public void onClick(View v) {
        // Repeated taps within the helper's short window are ignored.
        if (!TimeCommonUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_icon:
                    finish();
                    break;

            }
        }
    }
    /**
     * The parameters shadow the fields of the same names; the callback reads these values, not the
     * fields.
     */
    public void requestData(String product_id, int page, final int rows) {
        RestClient.getInstance().searchCommentList(product_id, page, rows).enqueue(new Callback<BaseResponse<CommentListExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<CommentListExtBean>> call, Response<BaseResponse<CommentListExtBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        mPtrFrameLayout.setVisibility(View.VISIBLE);
                        CommentListExtBean commentListExtBean = response.body().getData();
                        total = commentListExtBean.getTotal();
                        // Branches on the page number echoed by the server, not the one requested,
                        // to decide between replacing and appending.
                        if (commentListExtBean.getPage() == 1) {
                            comment_List = commentListExtBean.getCommentList();
                            adapter = new PinglunMoreAdapter(mActivity, comment_List);
                            mlistview.setAdapter(adapter);
                        } else {
                            comment_List.addAll(commentListExtBean.getCommentList());
                            adapter.setData(comment_List);
                        }
                        // The first flag is whether this page came back empty; the second is
                        // whether more remain. With rows 15 and total 40, page 2 gives 30 < 40, so
                        // there is more, and page 3 gives 45 >= 40, so there is none.
                        loadmore.loadMoreFinish(commentListExtBean.getCommentList().size() == 0, rows * page >= total ? false : true);

                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                        // Steps the field back to one below the failed request, never below 1, so
                        // the next load-more asks for the same page again.
                        PinglunMoreActivity.this.page = Math.max(1, page - 1);
                        loadmore.loadMoreError(0, response.body().getErrorMsg());
                    }
                } else {
                    // Only an HTTP-level failure swaps the list for the error layout. A failure
                    // flag in the response body shows a toast, leaves the list as it was, steps
                    // the page back and shows the error in the footer, where a tap asks again.
                    error_layout.setVisibility(View.VISIBLE);
                    mPtrFrameLayout.setVisibility(View.GONE);
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
                // Ends the header animation whichever branch ran.
                mPtrFrameLayout.refreshComplete();
            }

            @Override
            public void onFailure(Call<BaseResponse<CommentListExtBean>> call, Throwable t) {
                mPtrFrameLayout.refreshComplete();
                error_layout.setVisibility(View.VISIBLE);
                mPtrFrameLayout.setVisibility(View.GONE);
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }
}
