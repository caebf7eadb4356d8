/*
 * Central constants: preference keys such as MEMBER_ID, which RestClient reads for its request
 * header, plus role and store keys, and getStatus, which turns a three-digit order status code
 * into its Chinese display label.
 */
package com.meldarel.market.config;

/**
 * 常量
 */
public class Constants {
    /**登录*/
    public static final String LOGIN_STATE="login_state";
    public static final String NICKNAME="nickname";
    public static final String IMAGE="image";
    public static final String FULLNAME="fullname";
    public static final String IDENTITY="identity";
    public static final String MEMBER_ID="member_id";

    /**注册*/
    public static final String INVITE_CODE="invite_code";
    public static final String INVITED_CODE="S8FCKS23";
    /**
     * 角色
     */
    public static final String IMAGE_URL="image_url";
    public static final String TELEPHONE="telephone";
    public static final String MARKET_NAME="market_name";
    public static final String MARKET_ID="market_id";
    public static final String ROLE="role";
    public static final String IS_SHANGHU="is_shanghu";

    /**
     * app
     */
    public static final String FIRST_USE="first_use";

    /**
     * sharePreferenceName
     */
    public static final String SHARE_PREFERENCES_NAME="market";
    /**
     * 店铺名称key
     */
    public static final String STORE_NAME="store_name";
    /**
     * 订单状态转换
     * 000 待接单 001已撤单 002已拒单 100 待付款 200 待发货 300 待收货 400 待评价 500完成
     * @param status
     * @return
     */
    public static String getStatus(String status) {
        // Stays empty for any code outside the eight cases, so getStatus("600") returns "" rather
        // than null.
        String statusName="";
        // A switch on a String calls hashCode first, so a null status throws NullPointerException
        // instead of falling through to the empty label.
        switch (status){
            case "000":statusName="待接单";
                break;
            case "001":statusName="已撤单";
                break;
            case "002":statusName="已拒单";
                break;
            case "100":statusName="待付款";
                break;
            case "200":statusName="待发货";
                break;
            case "300":statusName="待收货";
                break;
            case "400":statusName="待评价";
                break;
            case "500":statusName="完成";
                break;
        }
        // Each case breaks, so exactly one label is picked; for example "100" yields 待付款.
        return statusName;
    }
}
