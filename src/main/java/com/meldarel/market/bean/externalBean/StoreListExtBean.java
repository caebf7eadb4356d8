/*
 * Store list result: a total count and the store list, each returned by its getter.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Store;
import java.util.List;

public class StoreListExtBean {
    private int total;
    private List<Store> storeList;

    public int getTotal() {
        return total;
    }

    public List<Store> getStoreList() {
        return storeList;
    }
}
