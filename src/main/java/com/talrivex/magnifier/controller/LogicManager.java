/*
 * Base for controllers that receive HTTP results as Android Messages: a subclass implements
 * processHttpResponse, and HttpHandler forwards each message it handles to that method. The
 * activity and the manager are held only through WeakReference, so these objects do not keep them
 * alive.
 */
package com.talrivex.magnifier.controller;

import android.os.Handler;
import android.os.Message;

import com.talrivex.magnifier.activity.BaseActivity;

import java.lang.ref.WeakReference;

public abstract class LogicManager
{
    public abstract void processHttpResponse(Message msg);

    protected WeakReference<BaseActivity> mActivity = null;

    public LogicManager(BaseActivity activity)
    {
        mActivity = new WeakReference<BaseActivity>(activity);
    }

    /**
     * The base HttpHandler class
     * 
     * */
    public static class HttpHandler extends Handler
    {
        WeakReference<LogicManager> mMgr = null;

        public HttpHandler(LogicManager mgr)
        {
            mMgr = new WeakReference<LogicManager>(mgr);
        }

        @Override
        public void handleMessage(Message msg)
        {
            LogicManager mgr = mMgr.get();

            // Messages that arrive after the manager has been collected are dropped silently.
            if ((null == msg) || (null == mgr))
            {
                return;
            }

            mgr.processHttpResponse(msg);
        }
    }
}
