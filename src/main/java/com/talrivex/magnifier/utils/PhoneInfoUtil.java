package com.talrivex.magnifier.utils;

import android.content.Context;
import android.os.Build;

import com.talrivex.magnifier.App;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Facts about the device and the app that go with requests to the backend (as headers, and as
 * form parameters where a request asks for them).
 */
public class PhoneInfoUtil {

    /**
     * A new list is built on each call, so netType reflects the connection at the time of the
     * request.
     */
    public static List<NameValuePair> getRequestExtra() {
        Context context = App.getAppContext();
        List<NameValuePair> extra = new ArrayList<NameValuePair>();
        extra.add(new BasicNameValuePair("platform", "android"));
        extra.add(new BasicNameValuePair("appVersion", AppInfoUtil.getVersionName(context)));
        extra.add(new BasicNameValuePair("channel", AppInfoUtil.getChannelStr(context)));
        // String.valueOf turns a null field into the text "null" rather than a null value.
        extra.add(new BasicNameValuePair("osVersion", String.valueOf(Build.VERSION.RELEASE)));
        extra.add(new BasicNameValuePair("deviceModel", String.valueOf(Build.MODEL)));
        // Sent as 0 to 3, as NetInfoUtil.getCurrentNetType returns.
        extra.add(new BasicNameValuePair("netType", String.valueOf(NetInfoUtil.getCurrentNetType(context))));
        return extra;
    }
}
