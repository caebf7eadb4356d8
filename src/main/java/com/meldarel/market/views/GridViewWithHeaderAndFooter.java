/*
 * Wraps the caller's ListAdapter in a private adapter that lays cells out as header rows, then the
 * items padded up to a full last row, then footer rows. In each header or footer row, the first
 * cell holds the view inside a FrameLayout stretched to the grid's content width, and the
 * remaining cells are blank views. Adding a header or footer, removing a footer, or changing the
 * column count tells the wrapper to recount. The click wrapper maps grid positions back through
 * the same arithmetic.
 */
package com.meldarel.market.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可加头部和底部的 GridView：头部、底部各占满一整行（其余列放空格子），
 * 点击事件报告的是除去头部后在原 adapter 中的位置。
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Index in this list is the header's row number, so getView picks a header with position /
     * columns.
     */
    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();
    /**
     * Caches the full-width row built around each header or footer view, so repeated getView calls
     * return the same row instead of wrapping the view again.
     */
    private final Map<View, FrameLayout> mRows = new HashMap<>();
    /**
     * Stays 0 until setNumColumns runs. Any value of 0 or below, such as auto-fit, makes columns()
     * fall back to getNumColumns().
     */
    private int mColumns;
    /**
     * Null until an adapter is set. changed() and the click listener both do nothing useful until
     * then.
     */
    private Wrapper mWrapper;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        mHeaders.add(v);
        changed();
    }

    public void addFooterView(View v) {
        mFooters.add(v);
        changed();
    }

    public boolean removeFooterView(View v) {
        boolean removed = mFooters.remove(v);
        changed();
        return removed;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // The count is stored here so the cell arithmetic has it before the grid measures.
        // changed() must follow because header and footer cells scale with columns: 2 headers take
        // 6 cells at 3 columns but 8 at 4.
        mColumns = numColumns;
        changed();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed on as null rather than wrapped.
        mWrapper = adapter == null ? null : new Wrapper(adapter);
        super.setAdapter(mWrapper);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // The id passed on is the grid's own, which for item cells comes from the inner adapter
        // through the wrapper's getItemId.
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with 1 header and 3 columns, grid position 4 becomes item 1, while
                // positions 0 to 2 become -1 and are not forwarded.
                int item = mWrapper == null ? -1 : mWrapper.item(position);
                if (item >= 0) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    private void changed() {
        // Before any adapter is set there is nothing to notify. A later setAdapter builds a
        // wrapper that reads the current lists directly.
        if (mWrapper != null) {
            mWrapper.notifyDataSetChanged();
        }
    }

    private int columns() {
        // Never returns less than 1, so the cell arithmetic never divides by zero.
        return mColumns > 0 ? mColumns : Math.max(1, getNumColumns());
    }

    /** 头部或底部所在的一行：宽度是整个表格的内容宽度。 */
    private FrameLayout row(View content) {
        FrameLayout row = mRows.get(content);
        if (row == null) {
            row = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Forces the row to the grid's measured width minus its horizontal padding, so
                    // a header spans all columns instead of the single column width the grid
                    // offers each cell.
                    int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                            - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                            - GridViewWithHeaderAndFooter.this.getPaddingRight();
                    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                }
            };
            row.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mRows.put(content, row);
        }
        return row;
    }

    /** 一行里头部、底部或最后几个商品之后的空格子：和同行前一格一样高。 */
    private View blank() {
        return new View(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                ViewGroup parent = (ViewGroup) getParent();
                // With no parent yet, or as the first child, there is no earlier cell, so the
                // blank measures 0 high. The height is only right if the cell before it was
                // measured first.
                int index = parent == null ? -1 : parent.indexOfChild(this);
                View before = index > 0 ? parent.getChildAt(index - 1) : null;
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), before == null ? 0 : before.getMeasuredHeight());
            }
        };
    }

    private class Wrapper extends BaseAdapter {
        final ListAdapter inner;

        Wrapper(ListAdapter inner) {
            this.inner = inner;
            // Changes in the inner data are passed on as changes of the wrapper, so the grid
            // recounts header, item and footer cells together.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /** 商品所占的格子数：补满最后一行。 */
        private int itemCells() {
            int c = columns();
            // Rounds the item count up to a multiple of the columns so footers start on a fresh
            // row. For example, 7 items in 3 columns give (7+2)/3*3 = 9 cells, the last two blank,
            // and 0 items give 0.
            return (inner.getCount() + c - 1) / c * c;
        }

        /** 原 adapter 中的位置；不是商品格子时为 -1。 */
        private int item(int position) {
            int i = position - mHeaders.size() * columns();
            // Positions in the padding cells or the footers fall at or beyond the inner count and
            // so give -1.
            return i >= 0 && i < inner.getCount() ? i : -1;
        }

        @Override
        public int getCount() {
            // Example: 1 header, 1 footer, 3 columns and 7 items give (1+1)*3 + 9 = 15 cells.
            return (mHeaders.size() + mFooters.size()) * columns() + itemCells();
        }

        @Override
        public Object getItem(int position) {
            int i = item(position);
            return i < 0 ? null : inner.getItem(i);
        }

        @Override
        public long getItemId(int position) {
            int i = item(position);
            return i < 0 ? -1 : inner.getItemId(i);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header, footer and blank cells are not clickable, so isEnabled decides per position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int i = item(position);
            return i >= 0 && inner.isEnabled(i);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int i = item(position);
            // Non-item cells use the header/footer view type, which the grid does not recycle, so
            // a row or blank view is never handed to the inner adapter as convertView.
            return i < 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : inner.getItemViewType(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int i = item(position);
            if (i >= 0) {
                return inner.getView(i, convertView, parent);
            }
            int c = columns();
            int headerCells = mHeaders.size() * c;
            if (position < headerCells) {
                // Only the first cell of a header row holds the header. For example, position 3
                // with 3 columns is header 1, and positions 4 and 5 are blanks.
                return position % c == 0 ? row(mHeaders.get(position / c)) : blank();
            }
            // Offset into the footer cells. It is negative while still in the item padding, which
            // falls through to a blank.
            int footerCell = position - headerCells - itemCells();
            if (footerCell >= 0 && footerCell % c == 0) {
                return row(mFooters.get(footerCell / c));
            }
            return blank();
        }
    }
}
