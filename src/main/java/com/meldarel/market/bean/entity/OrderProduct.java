/*
 * Read-only line of an order: the product, its first image, price, quantity, chosen spec tags, and
 * the market and store names, all held as text.
 */
package com.meldarel.market.bean.entity;

import java.io.Serializable;

/**
 * 订单中的商品
 */
public class OrderProduct implements Serializable {
    private String product_id;
    private String first_img;
    private String cur_price;
    /**
     * The quantity is a string like the price, so callers parse it before doing arithmetic.
     */
    private String count;
    private String pro_title;
    private String order_pro_tags;
    private String market_name;
    private String store_name;

    public String getProduct_id() {
        return product_id;
    }

    public String getFirst_img() {
        return first_img;
    }

    public String getCur_price() {
        return cur_price;
    }

    public String getCount() {
        return count;
    }

    public String getPro_title() {
        return pro_title;
    }

    public String getOrder_pro_tags() {
        return order_pro_tags;
    }

    public String getMarket_name() {
        return market_name;
    }

    public String getStore_name() {
        return store_name;
    }
}
