package com.meldarel.market;

import android.provider.MediaStore;

import com.meldarel.market.application.MyApplication;

import org.robolectric.Robolectric;

/**
 * The app's own application under test (robolectric.properties names it): the replacement server
 * is started and the app pointed at it before the app starts, and the device's media provider
 * (MediaScanner) is registered.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        ServerTest.startServer();
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        super.onCreate();
    }
}
