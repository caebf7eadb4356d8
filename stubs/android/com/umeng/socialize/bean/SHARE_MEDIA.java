package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share's platform list (see ShareAction): the platforms the app offers.
 */
public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
