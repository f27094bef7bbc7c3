/*
 * Entry activity that starts TimerManager's timer, opens SplashActivity and finishes itself, so it
 * leaves no entry on the back stack.
 */
package com.talrivex.magnifier.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.App;
import com.talrivex.magnifier.controller.TimerManager;
import cn.talretia.lib.app.TestLauncher;
import com.talrivex.magnifier.activity.guide.SplashActivity;

/***
 * 启动入口，直接跳转到闪屏页。
 */
public class LaunchActivity extends Activity {

    private TestLauncher mTestLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App application = (App) getApplication();
        TimerManager.getInstance().startTimer(this);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    /**
     * Creates the TestLauncher lazily, and only launches and finishes when the meta is non-null;
     * buildLaunchMeta returns null, so it never supplies one.
     */
    protected void launch(TestLauncher.LaunchMeta launchMeta) {
        if (mTestLauncher == null) {
            mTestLauncher = new TestLauncher(this);
        }
        if (launchMeta != null) {
            mTestLauncher.launch(launchMeta);
            finish();
        }
    }

    protected static TestLauncher.LaunchMeta buildLaunchMeta() {
        return null;
    }

}
