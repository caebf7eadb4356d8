/*
 * Rejects a click that comes within 2000 ms of the last accepted one.
 */
package com.meldarel.market.utils;

/**
 * 限制2秒内不能连续点击。
 */
public class TimeCommonUtils {

    private static final long INTERVAL = 2000;
    private static long lastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // A rejected click leaves lastClickTime unchanged. A clock that moved backwards makes the
        // difference negative, so the click is accepted.
        if (lastClickTime != 0 && time - lastClickTime >= 0 && time - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
