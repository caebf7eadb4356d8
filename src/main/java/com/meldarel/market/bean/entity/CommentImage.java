/*
 * Holds the URL of one image attached to a review.
 */
package com.meldarel.market.bean.entity;

/**
 * 评价图片
 */
public class CommentImage {
    private String image_url;

    public String getImage_url() {
        return image_url;
    }
}
