/*
 * One page of orders with its page number and total count; the getters return the fields as held.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Order;
import java.util.List;

public class OrderListExtBean {
    private int total;
    private int page;
    private List<Order> orderList;

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public List<Order> getOrderList() {
        return orderList;
    }
}
