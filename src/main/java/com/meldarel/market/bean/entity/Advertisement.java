/*
 * Holds the image of one advertisement, read only through its getter.
 */
package com.meldarel.market.bean.entity;

/**
 * 广告
 */
public class Advertisement {
    private String image;

    public String getImage() {
        return image;
    }
}
