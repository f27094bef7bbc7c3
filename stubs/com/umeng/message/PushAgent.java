/* Stand-in for Umeng push (com.umeng.message.PushAgent): no push service; the app start registers this device under an id made here.
 * A run or test delivers a message as the push service would (deliver): it reaches the handler that the app registered. */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    private static PushAgent sInstance;

    private Context mContext;
    private String mRegistrationId;
    private UmengMessageHandler mMessageHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        if (context != null) {
            sInstance.mContext = context.getApplicationContext();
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

    public synchronized void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    /**
     * Delivers a message to this device, as the push service would: on the main thread, to the
     * handler the app registered (none registered: the message is dropped).
     */
    public synchronized void deliver(final UMessage message) {
        final UmengMessageHandler handler = mMessageHandler;
        final Context context = mContext;
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.handleMessage(context, message);
            }
        });
    }
}
