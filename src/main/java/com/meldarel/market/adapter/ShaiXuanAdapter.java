/*
 * Shows category rows, used for both first-level and second-level lists, with only the category
 * name, in the order given.
 */
package com.meldarel.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.bean.entity.Category;

import java.util.List;

/**
 * 筛选页的分类行（一级、二级共用）：按给定的顺序显示分类名。
 */
public class ShaiXuanAdapter extends BaseAdapter {

    private final Context context;
    private final List<Category> categoryList;

    /**
     * The list is kept by reference, not copied, so each level's list is shown exactly as passed
     * in.
     */
    public ShaiXuanAdapter(Context context, List<Category> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when none is recycled. The name is set on every call,
            // because a recycled view keeps the previous row's text.
            convertView = LayoutInflater.from(context).inflate(R.layout.shai_xuan_item, null);
        }
        ((TextView) convertView.findViewById(R.id.category_name_tv)).setText(categoryList.get(position).getCategory_name());
        return convertView;
    }
}
