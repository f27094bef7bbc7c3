/*
 * Shows the splash layout, and 2000 ms later a posted task starts the next screen and finishes
 * this one. A logged-in user whose getDeadline() returns true goes to LoginActivity; everyone else
 * goes to MainActivity on tab 0.
 */
package com.talrivex.magnifier.activity.guide;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.controller.UserInfoManager;

/**
 * 闪屏页：显示片刻后进入主页面；登录授权已过期时先重新登录，登录后再进入主页面。
 */
public class SplashActivity extends Activity {

    private static final long SPLASH_DURATION = 2000;

    private final Handler mHandler = new Handler();

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            UserInfoManager userInfoManager = UserInfoManager.getInstance();
            // Both checks must hold, so a user who is not logged in always goes straight to the
            // main screen.
            if (userInfoManager.isLogin() && userInfoManager.getDeadline()) {
                LoginActivity.enter(SplashActivity.this, false, true);
            } else {
                MainActivity.enter(SplashActivity.this, 0);
            }
            // Finishing here means pressing back on the next screen does not return to the splash.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mHandler.postDelayed(mNext, SPLASH_DURATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the splash closes before the 2000 ms pass, removing the task keeps it from starting a
        // screen afterwards.
        mHandler.removeCallbacks(mNext);
    }
}
