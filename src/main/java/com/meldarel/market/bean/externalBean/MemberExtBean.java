/*
 * Wraps a single Member object under the field member.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Member;

public class MemberExtBean {
    private Member member;

    public Member getMember() {
        return member;
    }
}
