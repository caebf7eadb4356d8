/*
 * Holds a product id and comment text to submit; values go in through the two setters.
 */
package com.meldarel.market.bean.entity;

/**
 * 提交的商品评价
 */
public class MyComment {
    private String product_id;
    private String content;

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
