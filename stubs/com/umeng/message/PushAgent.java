/* Stand-in for Umeng push (com.umeng.message.PushAgent): no push service; the app start registers this device under an id made here. */
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {

    private static PushAgent sInstance;

    private String mRegistrationId;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public synchronized void onAppStart() {
        if (mRegistrationId == null) {
            mRegistrationId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /**
     * The device id given at the first onAppStart, or null before it.
     */
    public synchronized String getRegistrationId() {
        return mRegistrationId;
    }
}
