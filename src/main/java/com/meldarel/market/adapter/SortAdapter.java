/*
 * Sorts a copy of the area list by the upper-case pinyin of each name and serves it as rows
 * grouped under initial letters. The constructor computes each area's pinyin once into a map, and
 * both the sort comparator and letterOf read from that map. The SectionIndexer methods work on
 * letter codes: getSectionForPosition gives a row's letter, and getPositionForSection finds the
 * first row with that letter. getView uses the same letters to show a header only on the first row
 * of each group.
 */
package com.meldarel.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.bean.entity.Area;
import com.meldarel.market.bean.entity.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地区列表：按拼音排序，同一首字母的地区归在该字母下（非字母开头的归入 #，排在最后）。
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    private final List<Area> list;
    /**
     * Area does not override equals or hashCode, so keys are matched by object identity. Two areas
     * with the same name still get separate entries.
     */
    private final Map<Area, String> pinyin = new HashMap<>();

    public SortAdapter(Context context, List<Area> areaList) {
        this.context = context;
        CharacterParser parser = CharacterParser.getInstance();
        for (Area area : areaList) {
            // Upper-casing makes the A to Z test in letterOf work on the pinyin. For example, 罗湖区
            // is stored as LUOHUQU.
            pinyin.put(area, parser.getSelling(area.getArea_name()).toUpperCase());
        }
        // The sort works on a copy, so the caller's list keeps its order.
        list = new ArrayList<>(areaList);
        Collections.sort(list, new Comparator<Area>() {
            @Override
            public int compare(Area a, Area b) {
                // Names without a letter initial sort after all lettered names, even when their
                // first character comes before Z in String order, such as a digit. Inside each
                // group the order is plain String order of the pinyin.
                boolean otherA = letterOf(a) == '#', otherB = letterOf(b) == '#';
                if (otherA != otherB) {
                    return otherA ? 1 : -1;
                }
                return pinyin.get(a).compareTo(pinyin.get(b));
            }
        });
    }

    /** 地区名拼音的首字母（大写），不是字母时为 # */
    private char letterOf(Area area) {
        String py = pinyin.get(area);
        // Empty pinyin, for example from an empty name, also counts as #.
        char c = py.isEmpty() ? '#' : py.charAt(0);
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_place_item, null);
            vh = new ViewHolder();
            vh.catalog = (TextView) convertView.findViewById(R.id.catalog_tv);
            vh.title = (TextView) convertView.findViewById(R.id.area_name_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // section is the letter's char code, such as 66 for B. A header shows when the previous
        // row's letter differs: for rows A, A, B, the second A hides its header and B shows it.
        int section = getSectionForPosition(position);
        // 每组第一项上显示字母（列表按字母分组排好，和上一项字母不同即为第一项）
        if (position == 0 || getSectionForPosition(position - 1) != section) {
            vh.catalog.setVisibility(View.VISIBLE);
            vh.catalog.setText(String.valueOf((char) section));
        } else {
            vh.catalog.setVisibility(View.GONE);
        }
        vh.title.setText(list.get(position).getArea_name());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /** 该首字母第一次出现的位置，没有该字母的地区时为 -1 */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan comparing char codes, so each call costs one pass over the list.
        for (int i = 0; i < list.size(); i++) {
            if (letterOf(list.get(i)) == section) {
                return i;
            }
        }
        return -1;
    }

    /** 该位置地区的首字母 */
    @Override
    public int getSectionForPosition(int position) {
        // Returns the letter as an int char code, not as an index into getSections.
        return letterOf(list.get(position));
    }

    static class ViewHolder {
        TextView catalog;
        TextView title;
    }
}
