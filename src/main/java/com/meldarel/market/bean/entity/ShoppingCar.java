/*
 * One cart row: the product with its quantity and spec tags, plus a selection flag. Only the count
 * and the flag can be changed.
 */
package com.meldarel.market.bean.entity;

/**
 * 购物车中的一条
 */
public class ShoppingCar {
    private String shoppingcar_id;
    private String product_id;
    private int count;
    private String shoppingcar_pro_tags;
    private Product product;
    /**
     * The selection flag is false for a new instance. Store keeps a flag of the same name for the
     * whole store.
     */
    private boolean is_selected;

    public String getShoppingcar_id() {
        return shoppingcar_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getShoppingcar_pro_tags() {
        return shoppingcar_pro_tags;
    }

    public Product getProduct() {
        return product;
    }

    public boolean is_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
