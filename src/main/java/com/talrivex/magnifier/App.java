package com.talrivex.magnifier;

import android.app.Application;
import android.content.Context;

import com.talrivex.magnifier.service.PushMessageHandler;
import com.umeng.message.PushAgent;

/**
 * 应用入口：提供全局 Context，安装崩溃处理，记录覆盖安装
 */
public class App extends Application {

    private static Context sAppContext;

    /**
     * The application context, for classes that have no context of their own.
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: AppPrefs and RequestManager read getAppContext(), and
        // markCoveringInstallation below uses AppPrefs.
        sAppContext = getApplicationContext();

        AppCrashHandler.getInstance().init(this);
        // The handler is initialised before it becomes the default, so a crash is never handled by
        // an uninitialised handler.
        Thread.setDefaultUncaughtExceptionHandler(AppCrashHandler.getInstance());

        markCoveringInstallation();

        PushAgent.getInstance(this).setMessageHandler(new PushMessageHandler());
    }

    /**
     * When the version differs from the one that ran last, this is an installation over an older
     * version: BaseActivity then checks for updates once. A first installation is not marked.
     */
    private void markCoveringInstallation() {
        AppPrefs prefs = AppPrefs.getInstance();
        int savedVersionCode = prefs.getVersionCode();
        if (savedVersionCode != BuildConfig.VERSION_CODE) {
            // 0 is the default when nothing was saved, i.e. a first installation, which is not
            // marked.
            if (savedVersionCode != 0) {
                prefs.setCoveringInstallation(true);
            }
            prefs.setVersionCode(BuildConfig.VERSION_CODE);
        }
    }
}
