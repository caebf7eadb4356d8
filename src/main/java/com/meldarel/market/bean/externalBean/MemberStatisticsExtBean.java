/*
 * Member summary: the member, int counters for orders in each waiting state, collections and
 * juniors, and a merchant application status.
 */
package com.meldarel.market.bean.externalBean;

import com.meldarel.market.bean.entity.Member;

public class MemberStatisticsExtBean {
    private Member member;
    /**
     * The status and the counters are primitive ints and read 0 until assigned, so a zero count
     * cannot be told apart from a missing one.
     */
    private int merchant_apply_status;
    private int wait_pay_total;
    private int wait_delivery_total;
    private int wait_receipt_total;
    private int wait_comment_total;
    private int wait_receive_total;
    private int collect_count;
    private int junior_count;

    public Member getMember() {
        return member;
    }

    public int getMerchant_apply_status() {
        return merchant_apply_status;
    }

    public int getWait_pay_total() {
        return wait_pay_total;
    }

    public int getWait_delivery_total() {
        return wait_delivery_total;
    }

    public int getWait_receipt_total() {
        return wait_receipt_total;
    }

    public int getWait_comment_total() {
        return wait_comment_total;
    }

    public int getWait_receive_total() {
        return wait_receive_total;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public int getJunior_count() {
        return junior_count;
    }
}
