/*
 * A contract for a container that loads more items. It accepts a footer view, a UI handler, a data
 * handler, an auto-load flag, a first-page flag and a scroll listener, and learns through
 * loadMoreFinish or loadMoreError how each load ended.
 */
package com.meldarel.market.views.loadmore;

import android.view.View;
import android.widget.AbsListView;

public interface LoadMoreContainer {

	public void setLoadMoreView(View loadMoreView);
	public void setLoadMoreUIHandler(LoadMoreUIHandler handler);
	public void setLoadMoreHandler(LoadMoreHandler handler);
	
	public void setAutoLoadMore(boolean autoLoadMore);
	public void setShowLoadingForFirstPage(boolean showLoading);

	// 加载完成
	public void loadMoreFinish(boolean emptyResult, boolean hasMore);
	// 加载出错
	public void loadMoreError(int errorCode, String errorMessage);
	
	public void setOnScrollListener(AbsListView.OnScrollListener listener);
}
