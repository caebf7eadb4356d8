package com.dou361.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the jjdxm_update library's UpdateHelper (no registry serves it). The application
 * hands it the check URL; check() asks that URL on a worker thread for the latest version
 * ({"success":true,"data":{"versionCode":N,"versionName":..,"updateUrl":..,"updateContent":..}}),
 * compares versionCode with the app's own, and only when the server's is newer offers the
 * download in a dialog (the download page opens in the browser).
 */
public class UpdateHelper {

    public enum UpdateType {
        autoupdate
    }

    private static final String TAG = "UpdateHelper";
    private static UpdateHelper instance;
    private String checkUrl;
    private UpdateType updateType = UpdateType.autoupdate;

    public static synchronized UpdateHelper getInstance() {
        if (instance == null) {
            instance = new UpdateHelper();
        }
        return instance;
    }

    public UpdateHelper setCheckUrl(String url) {
        checkUrl = url;
        return this;
    }

    public UpdateHelper setUpdateType(UpdateType type) {
        updateType = type;
        return this;
    }

    public void check(final Activity activity) {
        final String url = checkUrl;
        if (url == null) {
            return;
        }
        Log.i(TAG, "检查更新 " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JsonObject data = new JsonParser().parse(get(url)).getAsJsonObject().getAsJsonObject("data");
                    int current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    int latest = data == null || !data.has("versionCode") ? 0 : data.get("versionCode").getAsInt();
                    Log.i(TAG, "最新版本 " + latest + "，本机 " + current);
                    if (latest <= current) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            offer(activity, data);
                        }
                    });
                } catch (Exception e) {
                    Log.i(TAG, "检查更新失败 " + e);
                }
            }
        }).start();
    }

    private void offer(final Activity activity, JsonObject data) {
        if (activity.isFinishing()) {
            return;
        }
        final String updateUrl = text(data, "updateUrl");
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + text(data, "versionName"))
                .setMessage(text(data, "updateContent"))
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
