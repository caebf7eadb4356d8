/*
 * Store record with its identity, images, collection flag, products and cart rows, plus a
 * selection flag. Only the cart rows and the flag are writable.
 */
package com.meldarel.market.bean.entity;

import java.util.List;

/**
 * 店铺
 */
public class Store {
    private String store_id;
    private String store_name;
    private String image;
    private String image_url;
    private String is_collection;
    /**
     * products and shoppingcars are independent lists. setShoppingcars replaces the cart list by
     * reference and does not copy it.
     */
    private List<Product> products;
    private List<ShoppingCar> shoppingcars;
    /**
     * This store-level flag is false by default and is not derived from the rows' own flags
     * anywhere in this class.
     */
    private boolean is_selected;

    public String getStore_id() {
        return store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getImage() {
        return image;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getIs_collection() {
        return is_collection;
    }

    public List<Product> getProducts() {
        return products;
    }

    public List<ShoppingCar> getShoppingcars() {
        return shoppingcars;
    }

    public void setShoppingcars(List<ShoppingCar> shoppingcars) {
        this.shoppingcars = shoppingcars;
    }

    public boolean is_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
