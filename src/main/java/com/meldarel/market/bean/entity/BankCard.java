/*
 * Holds one bank card of the member, read only through getters. It is Serializable, so it can be
 * passed between screens in an Intent.
 */
package com.meldarel.market.bean.entity;

import java.io.Serializable;

/**
 * 银行卡
 */
public class BankCard implements Serializable {
    private String bankcard_id;
    private String fullname;
    private String card_number;
    private String telephone;
    private String card_type;
    private String icon_url;
    private String bank_name;
    /**
     * The default flag is a String, compared as text by callers.
     */
    private String is_default;

    public String getBankcard_id() {
        return bankcard_id;
    }

    public String getFullname() {
        return fullname;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getCard_type() {
        return card_type;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getIs_default() {
        return is_default;
    }
}
