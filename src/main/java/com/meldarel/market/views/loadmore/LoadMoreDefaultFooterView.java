/*
 * Text footer that is hidden until first used, then shows a loading text during a load, a no-data
 * or no-more text when paging ends, a tap-to-load text when waiting, or the caller's error
 * message.
 */
package com.meldarel.market.views.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 默认的加载更多底部。
 */
public class LoadMoreDefaultFooterView extends TextView implements LoadMoreUIHandler {

    public LoadMoreDefaultFooterView(Context context) {
        super(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        // Starts GONE so it takes no space before the first load.
        setVisibility(GONE);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        setVisibility(VISIBLE);
        setText("加载中...");
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        if (!hasMore) {
            setVisibility(VISIBLE);
            setText(empty ? "暂无数据" : "没有更多了");
        } else {
            // INVISIBLE rather than GONE keeps its height reserved between pages.
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        setVisibility(VISIBLE);
        setText("点击加载更多");
    }

    @Override
    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
        setVisibility(VISIBLE);
        setText(errorMessage);
    }
}
