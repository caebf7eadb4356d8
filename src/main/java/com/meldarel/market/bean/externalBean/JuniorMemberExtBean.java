/*
 * Wraps a list of Member entries; the getter hands back the held list.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Member;
import java.util.List;

public class JuniorMemberExtBean {
    private List<Member> memberList;

    public List<Member> getMemberList() {
        return memberList;
    }
}
