/*
 * Collection results in two separate lists, stores and products, plus a total count. Nothing here
 * ties the total to either list's size.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.entity.Store;
import java.util.List;

public class CollectionListExtBean {
    private int total;
    private List<Store> storeList;
    private List<Product> productList;

    public int getTotal() {
        return total;
    }

    public List<Store> getStoreList() {
        return storeList;
    }

    public List<Product> getProductList() {
        return productList;
    }
}
