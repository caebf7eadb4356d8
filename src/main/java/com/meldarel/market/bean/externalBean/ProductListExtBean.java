/*
 * Product list result: a total count and a list of products, with getters only.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Product;
import java.util.List;

public class ProductListExtBean {
    private int total;
    private List<Product> productList;

    public int getTotal() {
        return total;
    }

    public List<Product> getProductList() {
        return productList;
    }
}
