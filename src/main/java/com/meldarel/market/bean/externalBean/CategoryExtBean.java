/*
 * Holds the category list and returns that same list object from its getter.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Category;
import java.util.List;

public class CategoryExtBean {
    private List<Category> categoryList;

    public List<Category> getCategoryList() {
        return categoryList;
    }
}
