/*
 * A full-screen screen with no title bar that shows the crash text passed to launch() in an
 * editable field. Its button ends the whole app process. exitSelf writes a preference, finishes,
 * reports the kill to Umeng analytics and then kills the process.
 */
package com.talrivex.magnifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.talrivex.magnifier.App;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.umeng.analytics.MobclickAgent;

public class WarningDialogActivity extends BaseActivity implements View.OnClickListener {

    private static final String APP_CRASH_INFO = "APP_CRASH_INFO";
    private String crashInfo = "";

    public static void launch(Context context, String info) {
        Intent intent = new Intent(context, WarningDialogActivity.class);
        intent.putExtra(APP_CRASH_INFO, info);
        // Needed because launch may be called with a context that is not an Activity, and starting
        // an activity from such a context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        crashInfo = getIntent().getStringExtra(APP_CRASH_INFO);

        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_warning_dialog);

        ((EditText) findViewById(R.id.editText1)).setText(crashInfo);

        findViewById(R.id.button1).setOnClickListener(this);
    }

    private void exitSelf() {
        // The preference is written first because nothing after killProcess is certain to run.
        AppPrefs.getInstance().setRunBackground("",true,System.currentTimeMillis());
        finish();

        // 结束进程前通知友盟统计
        MobclickAgent.onKillProcess(App.getAppContext());

        // 完全退出整个进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                exitSelf();
                break;
        }
    }
}
