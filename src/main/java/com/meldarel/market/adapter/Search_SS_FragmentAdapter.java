/*
 * Shows search history strings from an array, one text row each, recycling rows through a
 * ViewHolder on the view's tag. setdata swaps in a new array and refreshes the list.
 */
package com.meldarel.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldarel.market.R;

/**
 * 搜索页面搜索历史的adapter
 */
public class Search_SS_FragmentAdapter extends BaseAdapter {
	private Context context = null;
	String[] history_arr;

	public Search_SS_FragmentAdapter(Context context,
			String[] history_arr) {
		super();
		this.context = context;
		this.history_arr = history_arr;
	}
	public void setdata(String[] history_arr){
		// The array is stored by reference and the list view is told to rebind.
		this.history_arr = history_arr;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count is the array length, so an empty array shows no rows.
		return history_arr.length;
	}

	@Override
	public Object getItem(int position) {
		return history_arr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_ss_fragment_item, null);
			vh = new ViewHolder();
			vh.item_ss_tv = (TextView) convertView.findViewById(R.id.item_ss_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Joining with "" turns the entry into a String, so a null entry shows the text "null".
		vh.item_ss_tv.setText(""+history_arr[position]);
		return convertView;
	}

	public static class ViewHolder {
		private TextView item_ss_tv;
	}
}
