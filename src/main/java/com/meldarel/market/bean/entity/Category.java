/*
 * Holds a product category with its name, icon and sub-categories.
 */
package com.meldarel.market.bean.entity;

import java.util.List;

/**
 * 商品分类
 */
public class Category {
    private String category_id;
    private String category_name;
    private String icon;
    /**
     * Sub-categories are of the same type, so categories can nest to any depth.
     */
    private List<Category> children;

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getIcon() {
        return icon;
    }

    public List<Category> getChildren() {
        return children;
    }
}
