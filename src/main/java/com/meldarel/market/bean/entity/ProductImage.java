/*
 * Wraps one image address of a product, as held in Product's image list.
 */
package com.meldarel.market.bean.entity;

import java.io.Serializable;

/**
 * 商品图片
 */
public class ProductImage implements Serializable {
    private String image_url;

    public String getImage_url() {
        return image_url;
    }
}
