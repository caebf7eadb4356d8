/*
 * Adds paged loading to a list inside a LinearLayout, with subclasses supplying the list and how
 * footers are added or removed. A scroll listener installed after inflation forwards events to the
 * caller's listener and, when auto-loading is on, tries a load once the last item is visible.
 * Tapping the footer tries one too. A load starts only when none is running, more data is expected
 * and a handler is set. The caller ends each load with loadMoreFinish or loadMoreError, which
 * clears the running flag and updates the footer UI.
 */
package com.meldarel.market.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 分页加载的容器：第一个子 View 是列表，滑到最后一项时（自动加载）或点击底部时调用 LoadMoreHandler。
 */
public abstract class LoadMoreContainerBase extends LinearLayout implements LoadMoreContainer {

    /**
     * The list's own scroll listener slot is taken by the container, so the caller's listener is
     * called from inside it.
     */
    private AbsListView.OnScrollListener mOnScrollListener;
    private LoadMoreUIHandler mLoadMoreUIHandler;
    private LoadMoreHandler mLoadMoreHandler;
    private View mFooterView;

    private boolean mIsLoading;
    /**
     * Starts false, so no load starts here until a loadMoreFinish call reports hasMore.
     */
    private boolean mHasMore = false;
    /**
     * True until a finish reports a non-empty result. While it holds, the loading UI is shown only
     * if setShowLoadingForFirstPage asked for it.
     */
    private boolean mListEmpty = true;
    private boolean mAutoLoadMore = true;
    private boolean mShowLoadingForFirstPage = false;

    protected AbsListView mAbsListView;

    public LoadMoreContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list is fetched once inflation has finished, and this replaces any scroll listener
        // already set on it.
        mAbsListView = retrieveAbsListView();
        mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Example: 20 rows with the first visible at 14 and 6 visible gives 14 + 6 = 20,
                // so a load is tried. An empty list never triggers one.
                if (mAutoLoadMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    tryToPerformLoadMore();
                }
            }
        });
    }

    /** 使用默认的底部：显示加载中、没有更多、暂无数据 */
    public void useDefaultFooter() {
        LoadMoreDefaultFooterView footerView = new LoadMoreDefaultFooterView(getContext());
        setLoadMoreView(footerView);
        setLoadMoreUIHandler(footerView);
    }

    private void tryToPerformLoadMore() {
        // Scroll callbacks keep arriving while the bottom is visible, and this check stops them
        // starting a second load while one runs.
        if (mIsLoading || !mHasMore || mLoadMoreHandler == null) {
            return;
        }
        // Set before the handler runs, so a handler that calls loadMoreFinish at once still leaves
        // the flag cleared afterwards.
        mIsLoading = true;
        if (mLoadMoreUIHandler != null && (!mListEmpty || mShowLoadingForFirstPage)) {
            mLoadMoreUIHandler.onLoading(this);
        }
        mLoadMoreHandler.onLoadMore(this);
    }

    @Override
    public void setShowLoadingForFirstPage(boolean showLoading) {
        mShowLoadingForFirstPage = showLoading;
    }

    @Override
    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public void setLoadMoreView(View view) {
        // Before inflation has finished there is no list, so the view is only remembered. No
        // footer is added and no click listener is set at this point.
        if (mAbsListView == null) {
            mFooterView = view;
            return;
        }
        // The old footer is removed only when a different view replaces it.
        if (mFooterView != null && mFooterView != view) {
            removeFooterView(mFooterView);
        }
        mFooterView = view;
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tryToPerformLoadMore();
            }
        });
        addFooterView(view);
    }

    @Override
    public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
        mLoadMoreUIHandler = handler;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        // Clearing the flag is what lets the next scroll or footer tap start another load.
        mIsLoading = false;
        mListEmpty = emptyResult;
        mHasMore = hasMore;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadFinish(this, emptyResult, hasMore);
        }
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        // mHasMore and mListEmpty are left as they were, so the next scroll or tap tries to load
        // again.
        mIsLoading = false;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadError(this, errorCode, errorMessage);
        }
    }

    protected abstract void addFooterView(View view);

    protected abstract void removeFooterView(View view);

    protected abstract AbsListView retrieveAbsListView();
}
