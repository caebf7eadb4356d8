/*
 * Shows the given markets as rows with only the market name, in the order of the list.
 */
package com.meldarel.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.bean.entity.Market;

import java.util.List;

/**
 * 市场格子：按给定的顺序显示市场名。
 */
public class MarketChooseAdapter extends BaseAdapter {

    private final Context context;
    private final List<Market> marketList;

    /**
     * The list is kept by reference, not copied, so later changes to it show up after
     * notifyDataSetChanged.
     */
    public MarketChooseAdapter(Context context, List<Market> marketList) {
        this.context = context;
        this.marketList = marketList;
    }

    @Override
    public int getCount() {
        return marketList.size();
    }

    @Override
    public Object getItem(int position) {
        return marketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row view is inflated only when none is recycled. The name is set on every call,
            // because a recycled view still holds an earlier row's text.
            convertView = LayoutInflater.from(context).inflate(R.layout.market_choose_item, null);
        }
        ((TextView) convertView.findViewById(R.id.market_name_tv)).setText(marketList.get(position).getMarket_name());
        return convertView;
    }
}
