/*
 * Holds one image id, kept as a string.
 */
package com.meldarel.market.bean.externalBean;

public class ImageIdExtBean {
    private String image_id;

    public String getImage_id() {
        return image_id;
    }
}
