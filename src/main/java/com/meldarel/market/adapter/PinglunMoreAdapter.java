/*
 * Shows a list of Comment entries as rows with the author's name, the time, the comment text and a
 * horizontally scrolling strip of the comment's images. getView inflates a row only when no
 * recycled view is passed in, and keeps the row's view lookups in a ViewHolder stored as the
 * view's tag. setData swaps in a new list and asks the attached list view to redraw. The list is
 * held by reference and read on every getCount and getView call, so it has to be non-null from
 * construction on.
 */
package com.meldarel.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.bean.entity.Comment;
import com.meldarel.market.bean.entity.CommentImage;
import com.meldarel.market.utils.ImageLoader;

import java.util.List;

/** 评论 更多 的 适配器
 */
public class PinglunMoreAdapter extends BaseAdapter {
	private Context context =null;
	List<Comment> commentList =null;
	LayoutInflater mInflater ;

	public PinglunMoreAdapter(Context context,List<Comment> commentList) {
		super();
		this.context = context;
		this.commentList = commentList;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference rather than copying it, and notifyDataSetChanged makes the list
	 * view call getCount again and rebind the rows it is showing.
	 */
	public void setData(List<Comment> commentList){
		this.commentList = commentList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot in the current list, not a
		// particular comment.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A null convertView means there is no recycled row, so one is inflated and its lookups
		// are cached in a ViewHolder on the tag; recycled rows get the same holder back through
		// getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shangpin_detail_pl_item,null);
			vh = new ViewHolder();
			vh.pl_name_tv = (TextView) convertView.findViewById(R.id.pl_name_tv);
			vh.pl_time_tv = (TextView) convertView.findViewById(R.id.pl_time_tv);
			vh.pl_item_content_tv = (TextView) convertView.findViewById(R.id.pl_item_content_tv);
			vh.pl_item_iv_layout = (LinearLayout) convertView.findViewById(R.id.pl_item_iv_layout);
			vh.hs_layout = (HorizontalScrollView) convertView.findViewById(R.id.hs_layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Comment comment = commentList.get(position);

		vh.pl_name_tv.setText(comment.getMember_name());
		vh.pl_time_tv.setText(comment.getCreate_at());
		vh.pl_item_content_tv.setText(comment.getContent());

		List<CommentImage> ciList = comment.getCiList();
		// The strip is emptied before images are added, so a recycled row that showed 3 images and
		// is rebound to a comment with 1 ends up with exactly 1 child. With no images the scroll
		// view is hidden and its old children are left in place but not seen.
		if(ciList.size()>0){
			vh.hs_layout.setVisibility(View.VISIBLE);
			vh.pl_item_iv_layout.removeAllViews();
			for (CommentImage ci : ciList) {
				// Every image gets its own inflated item view, and ImageLoader fills its ImageView
				// from the URL.
				View itemView = mInflater.inflate(R.layout.shangpin_detail_pl_item_iv, null);
				ImageView item_pl_iv = (ImageView) itemView.findViewById(R.id.item_pl_iv);			
				ImageLoader.load(context, ci.getImage_url(), item_pl_iv);
				vh.pl_item_iv_layout.addView(itemView);
			}
		}else{
			vh.hs_layout.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class ViewHolder {
		private TextView pl_name_tv,pl_time_tv,pl_item_content_tv;
		private HorizontalScrollView hs_layout;
		private LinearLayout pl_item_iv_layout;
	}

}
