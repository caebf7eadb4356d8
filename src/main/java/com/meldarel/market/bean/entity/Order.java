/*
 * Read-only order record with delivery details, money amounts and the ordered products. The class
 * has getters only and does no conversion or checking.
 */
package com.meldarel.market.bean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class Order implements Serializable {
    private String order_id;
    private String order_no;
    private String create_at;
    private String remark;
    private String dispatch_type;
    private String receiver;
    private String telephone;
    private String address;
    /**
     * Every amount is kept as text, so a caller that sums or compares them must parse them itself.
     * A null or non-numeric value is passed through unchanged.
     */
    private String total_price;
    private String discount_price;
    private String freight;
    private String pay_amount;
    private String status;
    /**
     * OrderProduct is also Serializable, so the order can be serialized together with its
     * products.
     */
    private List<OrderProduct> opList;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getRemark() {
        return remark;
    }

    public String getDispatch_type() {
        return dispatch_type;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getAddress() {
        return address;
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

    public String getStatus() {
        return status;
    }

    public List<OrderProduct> getOpList() {
        return opList;
    }
}
