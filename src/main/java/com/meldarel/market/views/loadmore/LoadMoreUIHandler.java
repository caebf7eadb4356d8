/*
 * Four callbacks, each given the container, for the loading, finished, waiting and error states of
 * a load.
 */
package com.meldarel.market.views.loadmore;

public interface LoadMoreUIHandler {

	public void onLoading(LoadMoreContainer container);
	public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore);
	
	public void onWaitToLoadMore(LoadMoreContainer container);
	public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage);
}
