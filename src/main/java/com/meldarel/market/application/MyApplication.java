/*
 * Keeps the single Application object in a static field for global access, and at start-up gives
 * the update helper RestClient.GET_VERSION as its check address.
 */
package com.meldarel.market.application;

import android.app.Application;

import com.dou361.update.UpdateHelper;
import com.meldarel.market.network.RestClient;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        // 自动更新：检查地址
        UpdateHelper.getInstance().setCheckUrl(RestClient.GET_VERSION);
    }
}
