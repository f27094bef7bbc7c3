package com.talrivex.magnifier.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.talrivex.magnifier.BuildConfig;

/**
 * Facts about this installation of the app: version and distribution channel.
 */
public class AppInfoUtil {

    /** Manifest meta-data that names the channel the package was built for. */
    private static final String META_CHANNEL = "UMENG_CHANNEL";

    /**
     * @return the versionName of the installed package, or the one it was built with when the
     * package manager does not know it
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // An empty versionName falls back to the build's, as does a package the manager cannot
            // find.
            if (!TextUtils.isEmpty(versionName)) {
                return versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return BuildConfig.VERSION_NAME;
    }

    /**
     * @return the channel of the manifest's UMENG_CHANNEL meta-data, else the build's channel
     * (such as "xiaomi2")
     */
    public static String getChannelStr(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get(META_CHANNEL);
                // A numeric meta-data value comes back as a number, not a String, hence toString
                // rather than getString.
                if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return BuildConfig.FLAVOR_channel;
    }

    /**
     * @return the digits that end the channel name ("xiaomi2" gives "2"), empty when there are
     * none
     */
    public static String getChannelNumber(String channelStr) {
        if (channelStr == null) {
            return "";
        }
        // Scans back from the end over digits. "xiaomi2" stops at index 6 and gives "2", "abc"
        // gives "", and "123" gives "123".
        int start = channelStr.length();
        while (start > 0 && Character.isDigit(channelStr.charAt(start - 1))) {
            start--;
        }
        return channelStr.substring(start);
    }
}
