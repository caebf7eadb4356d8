/*
 * Cash-out check data: whether cash-out may proceed, the balance and the unhandled cash-out, all
 * kept as strings.
 */
package com.meldarel.market.bean.externalBean;

public class ConfirmCashoutExtBean {
    private String canOperate_cashout;
    private String balance;
    private String unhandled_cashout;

    public String getCanOperate_cashout() {
        return canOperate_cashout;
    }

    public String getBalance() {
        return balance;
    }

    public String getUnhandled_cashout() {
        return unhandled_cashout;
    }
}
