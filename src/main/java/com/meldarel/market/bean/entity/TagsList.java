/*
 * A named spec group and the list of its values, as carried in product detail data.
 */
package com.meldarel.market.bean.entity;

import java.util.List;

/**
 * 规格分组
 */
public class TagsList {
    private String ta_name;
    private List<TagsInfo> taList;

    public String getTa_name() {
        return ta_name;
    }

    public List<TagsInfo> getTaList() {
        return taList;
    }
}
