/*
 * Holds an area's id and name. SortAdapter sorts and groups areas by the pinyin of the name.
 */
package com.meldarel.market.bean.entity;

/**
 * 区域
 */
public class Area {
    private String area_id;
    private String area_name;

    public String getArea_id() {
        return area_id;
    }

    public String getArea_name() {
        return area_name;
    }
}
