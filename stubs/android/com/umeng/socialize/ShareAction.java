/*
 * Builder calls only store their arguments for open(); the image given to withMedia is kept but
 * never used, whereas Umeng's ShareAction sends it to the chosen platform.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng share's ShareAction (no registry serves the SDK, and sharing to QQ or WeChat
 * can't be had here): open() lists the platforms in a plain dialog; whichever is picked, each
 * listener is told through onError that nothing was shared. Closing the dialog tells nobody.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
    private final List<UMShareListener> listeners = new ArrayList<>();
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... list) {
        listeners.clear();
        for (UMShareListener l : list) {
            if (l != null && !listeners.contains(l)) listeners.add(l);
        }
        return this;
    }

    public void open() {
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) names[i] = platforms[i].toString();
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Throwable t = new UnsupportedOperationException(
                                "sharing to " + platforms[which] + " can't be had here: " + text + " " + targetUrl);
                        for (UMShareListener l : listeners) l.onError(platforms[which], t);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
