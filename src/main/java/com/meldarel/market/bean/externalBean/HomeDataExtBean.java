/*
 * Home page data: advertisements, product categories and one page of products, with the page
 * number and a total count.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Advertisement;
import com.meldarel.market.bean.entity.Category;
import com.meldarel.market.bean.entity.Product;
import java.util.List;

public class HomeDataExtBean {
    /**
     * total and page are primitive ints, so they read 0 until something assigns them.
     */
    private int total;
    private int page;
    private List<Advertisement> advertisementList;
    private List<Category> productCategoryList;
    private List<Product> productList;

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public List<Advertisement> getAdvertisementList() {
        return advertisementList;
    }

    public List<Category> getProductCategoryList() {
        return productCategoryList;
    }

    public List<Product> getProductList() {
        return productList;
    }
}
