/*
 * Pairs a name with its sort letters; both are set only through the two setters.
 */
package com.meldarel.market.bean.entity;

/**
 * 按字母排序的条目
 */
public class SortModel {
    private String name;
    private String sortLetters;

    public void setName(String name) {
        this.name = name;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
