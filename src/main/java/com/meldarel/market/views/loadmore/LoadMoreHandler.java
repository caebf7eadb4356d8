/*
 * A single callback that receives the container asking for more data.
 */
package com.meldarel.market.views.loadmore;

public interface LoadMoreHandler {

	public abstract void onLoadMore(LoadMoreContainer loadMoreContainer);
	
}
