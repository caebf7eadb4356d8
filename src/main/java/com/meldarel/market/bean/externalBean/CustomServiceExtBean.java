/*
 * Holds a single customer-service mobile number as a string.
 */
package com.meldarel.market.bean.externalBean;

public class CustomServiceExtBean {
    private String mobile;

    public String getMobile() {
        return mobile;
    }
}
