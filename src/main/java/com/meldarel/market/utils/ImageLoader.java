/*
 * Loads images from URLs into ImageView objects off the main thread. Each request tags the view
 * with its URL, then downloads and decodes the image on a shared pool. It posts the result back to
 * the main looper and sets the bitmap only if the view's tag still names that URL. This keeps a
 * reused row from showing the image of an earlier item.
 */
package com.meldarel.market.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.meldarel.market.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片到 ImageView；列表复用的 View 以 tag 记住最后请求的地址。
 */
public class ImageLoader {

    /**
     * Two worker threads are shared by all calls; further downloads wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void load(Context context, String url, ImageView imageView) {
        load(url, imageView, 0);
    }

    /** 头像，无图时显示默认头像 */
    public static void load_tx(Context context, String url, ImageView imageView) {
        load(url, imageView, R.mipmap.default_portrait);
    }

    public static void loadCategory_img(Context context, String url, ImageView imageView) {
        load(url, imageView, 0);
    }

    private static void load(final String url, final ImageView imageView, final int defaultRes) {
        // Tagging comes first, even for an empty URL, so an older download still in flight sees a
        // different tag and is dropped.
        imageView.setTag(R.id.image_url_tag, url);
        if (defaultRes != 0) {
            imageView.setImageResource(defaultRes);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(imageView.getTag(R.id.image_url_tag))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Only a connect timeout is set. Any exception is logged and yields null, and
            // decodeStream also returns null for data it cannot decode.
            connection.setConnectTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            MLog.i("ImageLoader " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
