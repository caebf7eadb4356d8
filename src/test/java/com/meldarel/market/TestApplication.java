package com.meldarel.market;

import com.meldarel.market.application.MyApplication;

/**
 * The app's own application under test (robolectric.properties names it): the replacement server
 * is started and the app pointed at it before the app starts.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        ServerTest.startServer();
        super.onCreate();
    }
}
