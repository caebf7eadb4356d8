/*
 * Wraps a single ShoppingCar row under the field shoppingCar.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.ShoppingCar;

public class ShoppingCarExtBean {
    private ShoppingCar shoppingCar;

    public ShoppingCar getShoppingCar() {
        return shoppingCar;
    }
}
