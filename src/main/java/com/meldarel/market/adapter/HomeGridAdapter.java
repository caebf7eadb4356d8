/*
 * Fills the home page's category grid: each cell shows a category's name and icon. The icon is
 * loaded through ImageLoader.loadCategory_img rather than the plain load used for product images.
 * Cells have no click handling here.
 */
package com.meldarel.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.bean.entity.Category;
import com.meldarel.market.utils.ImageLoader;

import java.util.List;

/**
 * 首页上方特商gridview
 */
public class HomeGridAdapter extends BaseAdapter {
    private Context context = null;
    List<Category> categoryList;

    public HomeGridAdapter(Context _context,List<Category> list) {
        context = _context;
        this.categoryList=list;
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
        // Position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflation and the two lookups happen only for a new cell; a reused cell brings its
        // ViewHolder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.grid_list_item, null);
            vh = new ViewHolder();

            vh.item_tv= (TextView) convertView.findViewById(R.id.item_tv);
            vh.item_iv=(ImageView)convertView.findViewById(R.id.item_iv);
            convertView.setTag(vh);
        } else {

            vh = (ViewHolder) convertView.getTag();
        }
        final Category category = categoryList.get(position);
        vh.item_tv.setText(category.getCategory_name());
        ImageLoader.loadCategory_img(context,category.getIcon(),vh.item_iv);
        return convertView;
    }
    public static class ViewHolder {

        TextView item_tv;
        ImageView item_iv;



    }
}
