/*
 * Reads a text asset into nested ordered maps (province to city to district list) and feeds three
 * linked wheels from them. Moving the province wheel rebuilds the city wheel and, through it, the
 * district wheel, while moving the city wheel rebuilds only the districts. Confirm reads the three
 * current lists at the wheels' positions, so each list must be replaced together with its wheel's
 * adapter. Each call to getInstance reads the asset again.
 */
package com.meldarel.market.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.meldarel.market.R;
import com.meldarel.market.views.wheel.OnWheelChangedListener;
import com.meldarel.market.views.wheel.WheelAdapter;
import com.meldarel.market.views.wheel.WheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区选择：三个联动的滚轮，确定时把选中的省、市、区名交给 OnBottomClick。
 * 数据来自 assets/provinces.txt，每行一个市："省 市 区 区 ..."；直辖市的省名和市名相同。
 */
public class LocationSelectView implements OnWheelChangedListener {

    public interface OnBottomClick {
        void confirm(String mCurrentProviceName, String mCurrentCityName, String mCurrentDistrictName);

        void cancel();
    }

    /**
     * LinkedHashMap at both levels keeps provinces and cities in the asset's line order on the
     * wheels.
     */
    private final Map<String, Map<String, List<String>>> areas = new LinkedHashMap<String, Map<String, List<String>>>();
    private final View view;
    private final WheelView provinceWheel;
    private final WheelView cityWheel;
    private final WheelView districtWheel;
    /**
     * Lists shown on each wheel right now. The confirm button indexes them by wheel position.
     */
    private List<String> provinces;
    private List<String> cities;
    private List<String> districts;

    /** Builds a new picker on every call. */
    public static LocationSelectView getInstance(Context context, OnBottomClick onBottomClick) {
        return new LocationSelectView(context, onBottomClick);
    }

    private LocationSelectView(Context context, final OnBottomClick onBottomClick) {
        // Must run before the wheels are filled, since the province and city lists come from this
        // map.
        readAreas(context);
        view = LayoutInflater.from(context).inflate(R.layout.location_select_view, null);
        provinceWheel = (WheelView) view.findViewById(R.id.province_wv);
        cityWheel = (WheelView) view.findViewById(R.id.city_wv);
        districtWheel = (WheelView) view.findViewById(R.id.district_wv);
        provinces = new ArrayList<String>(areas.keySet());
        provinceWheel.setViewAdapter(new NamesAdapter(provinces));
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        // Fills the city and district wheels for the first province, so confirm works before any
        // wheel is moved.
        updateCities();
        view.findViewById(R.id.location_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomClick.confirm(provinces.get(provinceWheel.getCurrentItem()),
                        cities.get(cityWheel.getCurrentItem()), districts.get(districtWheel.getCurrentItem()));
            }
        });
        view.findViewById(R.id.location_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomClick.cancel();
            }
        });
    }

    public View getView() {
        return view;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only the province and city wheels carry this listener, so a district change triggers no
        // rebuild.
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        }
    }

    private void updateCities() {
        // The cities must be rebuilt before the districts, because the district list is looked up
        // by the chosen city name.
        cities = new ArrayList<String>(areas.get(provinces.get(provinceWheel.getCurrentItem())).keySet());
        cityWheel.setViewAdapter(new NamesAdapter(cities));
        updateDistricts();
    }

    private void updateDistricts() {
        // The list stored in the map becomes the wheel's data directly, looked up by the current
        // province and city names.
        districts = areas.get(provinces.get(provinceWheel.getCurrentItem())).get(cities.get(cityWheel.getCurrentItem()));
        districtWheel.setViewAdapter(new NamesAdapter(districts));
    }

    private void readAreas(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("provinces.txt"), "UTF-8"));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    // Trimming and splitting on whitespace runs means extra spaces or tabs make no
                    // empty names. Lines with fewer than three names, such as blank lines, are
                    // skipped.
                    String[] names = line.trim().split("\\s+");
                    if (names.length < 3) {
                        continue;
                    }
                    // A province seen again on a later line keeps its city map, so its cities
                    // gather in file order. A city repeated under the same province replaces its
                    // earlier district list.
                    if (!areas.containsKey(names[0])) {
                        areas.put(names[0], new LinkedHashMap<String, List<String>>());
                    }
                    List<String> list = new ArrayList<String>();
                    // Example: the line "P C D1 D2" stores districts [D1, D2] under city C of
                    // province P.
                    for (int i = 2; i < names.length; i++) {
                        list.add(names[i]);
                    }
                    areas.get(names[0]).put(names[1], list);
                }
            } finally {
                // Closing in finally releases the asset stream even when reading a line throws.
                reader.close();
            }
        } catch (IOException e) {
            // A missing or unreadable asset makes the constructor throw an unchecked exception
            // instead of leaving an empty picker.
            throw new IllegalStateException("provinces.txt", e);
        }
    }

    /**
     * getMaximumLength is the longest name counted in characters, or 0 for an empty list.
     */
    private static class NamesAdapter implements WheelAdapter {
        private final List<String> names;

        NamesAdapter(List<String> names) {
            this.names = names;
        }

        @Override
        public String getItem(int index) {
            return names.get(index);
        }

        @Override
        public int getItemsCount() {
            return names.size();
        }

        @Override
        public int getMaximumLength() {
            int max = 0;
            for (String name : names) {
                max = Math.max(max, name.length());
            }
            return max;
        }
    }
}
