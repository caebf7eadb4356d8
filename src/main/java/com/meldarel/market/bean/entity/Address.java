/*
 * Holds one delivery address. Its fields are only read through getters, since the class itself
 * sets none of them. It is Serializable, so it can be put into an Intent extra or a Bundle.
 */
package com.meldarel.market.bean.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {
    private String address_id;
    private String member_id;
    private String contacts;
    private String telephone;
    private String province;
    private String city;
    private String area;
    private String detail_address;
    /**
     * The default flag is kept as a String, not a boolean, so callers compare it as text.
     */
    private String is_default;

    public String getAddress_id() {
        return address_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getContacts() {
        return contacts;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public String getIs_default() {
        return is_default;
    }
}
