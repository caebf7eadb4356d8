/*
 * Wraps a list of bank cards; the getter returns the held list itself, not a copy.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.BankCard;
import java.util.List;

public class BankCardListExtBean {
    private List<BankCard> bankCardList;

    public List<BankCard> getBankCardList() {
        return bankCardList;
    }
}
