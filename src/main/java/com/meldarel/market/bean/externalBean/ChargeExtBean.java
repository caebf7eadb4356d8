/*
 * Keeps a charge as a raw Gson JsonObject, without any typed fields.
 */
package com.meldarel.market.bean.externalBean;

import com.google.gson.JsonObject;

public class ChargeExtBean {
    private JsonObject charge;

    public JsonObject getCharge() {
        return charge;
    }
}
