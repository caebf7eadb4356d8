/*
 * Wraps a list of Area entries under the single field areaList.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Area;
import java.util.List;

public class AreaListExtBean {
    private List<Area> areaList;

    public List<Area> getAreaList() {
        return areaList;
    }
}
