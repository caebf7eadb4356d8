/*
 * Memberless class; an instance of it contains no data.
 */
package com.meldarel.market.bean.externalBean;

public class FeedBackExtBean {
}
