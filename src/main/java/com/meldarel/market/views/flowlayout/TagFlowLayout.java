/*
 * Fills the flow layout with one view per adapter item and keeps a set of selected positions.
 * fill() rebuilds every tag view and resets the selection to the adapter's pre-checked positions.
 * The adapter calls fill() again when notified of a change. A tap toggles the position in the set
 * and mirrors it in the view's selected state, then calls the select listener with a sorted copy
 * and then the click listener.
 */
package com.meldarel.market.views.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Set;
import java.util.TreeSet;

/**
 * A FlowLayout of tags from a TagAdapter. A tap toggles its tag's selection (several may be
 * chosen), shown as the tag view's selected state, then tells the listeners.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter<?> adapter;
    /**
     * A TreeSet, so copies handed out are in ascending position order.
     */
    private final Set<Integer> selected = new TreeSet<>();
    private OnTagClickListener onTagClickListener;
    private OnSelectListener onSelectListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        // Attaching lets the adapter's notifyDataChanged rebuild this layout later.
        adapter.attach(this);
        fill();
    }

    public void setOnTagClickListener(OnTagClickListener l) {
        onTagClickListener = l;
    }

    public void setOnSelectListener(OnSelectListener l) {
        onSelectListener = l;
    }

    /** A copy of the selected positions, in ascending order. */
    public Set<Integer> getSelectedList() {
        return new TreeSet<>(selected);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void fill() {
        removeAllViews();
        // Cleared so positions from an earlier adapter or data set do not survive. Any selection
        // made by taps is replaced by the pre-checked list.
        selected.clear();
        TagAdapter a = adapter;
        for (int i = 0; i < a.getCount(); i++) {
            final int position = i;
            View tag = a.getView(this, i, a.getItem(i));
            if (a.getPreCheckedList().contains(i)) selected.add(i);
            tag.setSelected(selected.contains(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the position was not selected, so one call both
                    // tests and toggles.
                    if (!selected.remove(position)) selected.add(position);
                    v.setSelected(selected.contains(position));
                    // The select listener gets a copy, so it cannot alter this set. The click
                    // listener's return value is not used.
                    if (onSelectListener != null) onSelectListener.onSelected(getSelectedList());
                    if (onTagClickListener != null) onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                }
            });
            addView(tag);
        }
    }
}
