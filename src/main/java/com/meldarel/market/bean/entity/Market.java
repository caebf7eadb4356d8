/*
 * Holds a market's id and name together with the id and name of its area.
 */
package com.meldarel.market.bean.entity;

/**
 * 市场
 */
public class Market {
    private String market_id;
    private String market_name;
    private String area_id;
    private String area_name;

    public String getMarket_id() {
        return market_id;
    }

    public String getMarket_name() {
        return market_name;
    }

    public String getArea_id() {
        return area_id;
    }

    public String getArea_name() {
        return area_name;
    }
}
