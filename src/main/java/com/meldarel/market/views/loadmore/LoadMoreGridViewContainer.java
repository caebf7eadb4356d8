/*
 * Plugs a header-and-footer grid into the shared load-more behaviour: retrieveAbsListView caches
 * the container's first child, and the footer add and remove calls then go to that cached grid, so
 * they rely on it having run first.
 */
package com.meldarel.market.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.meldarel.market.views.GridViewWithHeaderAndFooter;

/**
 * 包着 GridViewWithHeaderAndFooter 的分页加载容器，底部加在表格的 footer 里。
 */
public class LoadMoreGridViewContainer extends LoadMoreContainerBase {

    private GridViewWithHeaderAndFooter mGridView;

    public LoadMoreGridViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addFooterView(View view) {
        mGridView.addFooterView(view);
    }

    @Override
    protected void removeFooterView(View view) {
        mGridView.removeFooterView(view);
    }

    @Override
    protected AbsListView retrieveAbsListView() {
        // The first child must be a GridViewWithHeaderAndFooter, or the cast fails.
        mGridView = (GridViewWithHeaderAndFooter) getChildAt(0);
        return mGridView;
    }
}
