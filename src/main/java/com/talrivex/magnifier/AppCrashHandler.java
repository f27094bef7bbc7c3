/*
 * Handles uncaught exceptions by building a text report, sending it to the analytics agent,
 * opening a warning screen that shows it, and then ending the process. One shared instance comes
 * from getInstance and gets its Context through init. On a crash, collectAssociateInfo gathers the
 * user's name and phone when set, the device model, the OS release and the app version, then
 * appends the stack trace from getCrashInfo. If reporting throws, the error is logged and exitSelf
 * still runs.
 */
package com.talrivex.magnifier;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.talretia.lib.debug.SimpleLogger;

import com.talrivex.magnifier.activity.WarningDialogActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.utils.AppInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;

    private static AppCrashHandler mCrashHandler;

    private AppCrashHandler() {

    }

    /**
     * Creates the single instance lazily; it is synchronized so two threads calling at the same
     * moment cannot each build one.
     */
    public synchronized static AppCrashHandler getInstance() {
        if (mCrashHandler != null) {
            return mCrashHandler;
        } else {
            mCrashHandler = new AppCrashHandler();
            return mCrashHandler;
        }
    }

    /**
     * Must be called before any crash, or context is still null when uncaughtException passes it
     * to the report and dialog calls.
     */
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(final Thread thread, Throwable ex) {
        if (context != null) {

        }
        try {
            String message = collectAssociateInfo(ex);

            MobclickAgent.reportError(context, message);
            WarningDialogActivity.launch(context, message);
        } catch (Exception e) {
            SimpleLogger.log_e("AppCrashHandler#uncaughtException", "异常处理程序挂了：" + getCrashInfo(e));
        }
        // Sits outside the try so the process ends even when reporting fails.
        exitSelf(context);
    }

    private void exitSelf(final Context context) {
        // Stores a preference stamped with the current time before the process is killed.
        AppPrefs.getInstance().setRunBackground("", true, System.currentTimeMillis());
        MobclickAgent.onKillProcess(App.getAppContext());
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    private String collectAssociateInfo(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        // Each user line is added only when the manager exists and the value is non-empty, so a
        // missing user adds nothing.
        if (UserInfoManager.getInstance() != null && !TextUtils.isEmpty(UserInfoManager.getInstance().getUserName())) {
            sb.append("user-name:").append(UserInfoManager.getInstance().getUserName()).append("\n");
        }
        if (UserInfoManager.getInstance() != null && !TextUtils.isEmpty(UserInfoManager.getInstance().getTele())) {
            sb.append("user-tel:").append(UserInfoManager.getInstance().getTele()).append("\n");
        }
        sb.append("device-model:").append(Build.MODEL).append("\n");
        sb.append("device-version:").append(Build.VERSION.RELEASE).append("\n");
        sb.append("app-version:").append(AppInfoUtil.getVersionName(App.getAppContext())).append("\n");
        sb.append("crash-info:").append(getCrashInfo(ex));
        return sb.toString();
    }

    private String getCrashInfo(Throwable ex) {
        Writer infos = new StringWriter();
        PrintWriter printWriter = new PrintWriter(infos);
        ex.printStackTrace(printWriter);
        // Closing flushes the printed trace into the StringWriter before its text is read.
        printWriter.close();
        return infos.toString();
    }
}
