/*
 * Wraps a single Order under the field order.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Order;

public class OrderExtBean {
    private Order order;

    public Order getOrder() {
        return order;
    }
}
