/*
 * Holds the list of Market entries and returns it unchanged from its getter.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Market;
import java.util.List;

public class MarketListExtBean {
    private List<Market> marketList;

    public List<Market> getMarketList() {
        return marketList;
    }
}
