/*
 * Address search result holding a count and the list of addresses found.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Address;
import java.util.List;

public class SearchAddressExtBean {
    private int total;
    private List<Address> addressList;

    public int getTotal() {
        return total;
    }

    public List<Address> getAddressList() {
        return addressList;
    }
}
