/*
 * Holds one spec value as text, listed under a TagsList group.
 */
package com.meldarel.market.bean.entity;

/**
 * 规格值
 */
public class TagsInfo {
    private String pro_ta_value;

    public String getPro_ta_value() {
        return pro_ta_value;
    }
}
