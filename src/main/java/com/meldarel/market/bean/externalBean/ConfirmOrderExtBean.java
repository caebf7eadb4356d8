/*
 * Order-confirmation data: dispatch type, delivery address, the products and the price breakdown,
 * with getters only.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Address;
import com.meldarel.market.bean.entity.Product;
import java.io.Serializable;
import java.util.List;

public class ConfirmOrderExtBean implements Serializable {
    private String dispatch_type;
    private Address address;
    private List<Product> productList;
    /**
     * The four amounts (total, discount, freight, amount to pay) are separate strings. No relation
     * between them, such as total minus discount plus freight, is computed or checked here.
     */
    private String total_price;
    private String discount_price;
    private String freight;
    private String pay_amount;

    public String getDispatch_type() {
        return dispatch_type;
    }

    public Address getAddress() {
        return address;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getFreight() {
        return freight;
    }

    public String getPay_amount() {
        return pay_amount;
    }
}
