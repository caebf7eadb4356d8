/*
 * Builds one centre-cropped banner page whose image loads asynchronously, with no placeholder.
 */
package com.meldarel.market.utils;

import android.content.Context;
import android.widget.ImageView;

public class ViewFactory {

    /** 轮播图的一页 */
    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.load(context, url, imageView);
        return imageView;
    }
}
