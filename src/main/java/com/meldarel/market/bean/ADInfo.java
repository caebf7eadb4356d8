/*
 * Holds the URL of one carousel image.
 */
package com.meldarel.market.bean;

/**
 * 轮播图信息
 */
public class ADInfo {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
