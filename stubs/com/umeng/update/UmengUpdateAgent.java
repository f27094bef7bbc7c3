/*
 * Stand-in for Umeng update (com.umeng.update.UmengUpdateAgent): the update service is replaced by one
 * published update held here (none at first); a check reports it, or "no update", and with the auto
 * popup on (each check starts with it on) shows a plain dialog of the update. Nothing is downloaded.
 */
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class UmengUpdateAgent {

    private static final int STATUS_UPDATE = 0;
    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener sListener;

    private static UpdateResponse sPublished;

    private static boolean sAutoPopup = true;

    /**
     * What the update service offers: a newer build, or null for none (as a run or test sets it).
     */
    public static void setPublishedUpdate(UpdateResponse update) {
        sPublished = update;
    }

    public static void update(Context context) {
        report(context);
    }

    public static void forceUpdate(Context context) {
        report(context);
    }

    /**
     * The answer comes later on the main thread, to the listener set at that time (callers set it
     * after starting the check).
     */
    private static void report(final Context context) {
        final UpdateResponse published = sPublished;
        sAutoPopup = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener listener = sListener;
                if (listener != null) {
                    listener.onUpdateReturned(published != null ? STATUS_UPDATE : STATUS_NO_UPDATE, published);
                }
                if (published != null && sAutoPopup && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                    new AlertDialog.Builder(context).setTitle("发现新版本 " + published.version)
                            .setMessage(published.updateLog).setPositiveButton("确定", null).show();
                }
            }
        });
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /**
     * Ignored: checks answer on any network, unlike Umeng, which by default checks only over
     * Wi-Fi.
     */
    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    /**
     * For the check in progress: its answer shows the update dialog only while this is on.
     */
    public static void setUpdateAutoPopup(boolean updateAutoPopup) {
        sAutoPopup = updateAutoPopup;
    }

    public static void setDeltaUpdate(boolean deltaUpdate) {
    }

    /**
     * Always false, as ignoreUpdate keeps nothing, unlike Umeng, which remembers ignored updates.
     */
    public static boolean isIgnore(Context context, UpdateResponse updateInfo) {
        return false;
    }

    public static void ignoreUpdate(Context context, UpdateResponse updateInfo) {
    }

    /**
     * Nothing is ever downloaded, so null.
     */
    public static File downloadedFile(Context context, UpdateResponse updateInfo) {
        return null;
    }

    public static void startDownload(Context context, UpdateResponse updateInfo) {
    }

    public static void startInstall(Context context, File file) {
    }
}
