/*
 * Plugs a plain ListView into the shared load-more behaviour: retrieveAbsListView caches the
 * container's first child, and the footer add and remove calls go to that cached list afterwards.
 */
package com.meldarel.market.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 包着 ListView 的分页加载容器。
 */
public class LoadMoreListViewContainer extends LoadMoreContainerBase {

    private ListView mListView;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addFooterView(View view) {
        mListView.addFooterView(view);
    }

    @Override
    protected void removeFooterView(View view) {
        mListView.removeFooterView(view);
    }

    @Override
    protected AbsListView retrieveAbsListView() {
        // The first child must be a ListView, or the cast fails.
        mListView = (ListView) getChildAt(0);
        return mListView;
    }
}
