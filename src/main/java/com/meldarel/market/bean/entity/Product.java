/*
 * Product record holding ids, title, prices, images, counts and store names, all as strings except
 * the image list. It is carried by the list, home, collection, detail and order-confirmation
 * wrappers and by cart rows.
 */
package com.meldarel.market.bean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品
 */
public class Product implements Serializable {
    private String product_id;
    private String member_id;
    private String store_id;
    private String title;
    private String cur_price;
    private String org_price;
    /**
     * firstImage is held apart from the images list, and nothing in this class keeps the two
     * consistent.
     */
    private String firstImage;
    private List<ProductImage> images;
    private String sale_count;
    private String comment_count;
    private String spec;
    private String market_name;
    private String store_name;
    /**
     * is_collection is text, not a boolean, so callers compare its string value.
     */
    private String is_collection;
    /**
     * order_pro_tags and count have namesakes in OrderProduct, also kept as text.
     */
    private String order_pro_tags;
    private String count;

    public String getProduct_id() {
        return product_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCur_price() {
        return cur_price;
    }

    public String getOrg_price() {
        return org_price;
    }

    public String getFirstImage() {
        return firstImage;
    }

    public List<ProductImage> getImages() {
        return images;
    }

    public String getSale_count() {
        return sale_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public String getSpec() {
        return spec;
    }

    public String getMarket_name() {
        return market_name;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getIs_collection() {
        return is_collection;
    }

    public String getOrder_pro_tags() {
        return order_pro_tags;
    }

    public String getCount() {
        return count;
    }
}
