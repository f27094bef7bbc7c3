/*
 * Base activity whose launch overloads all build or take a TestLauncher.LaunchMeta and pass it to
 * a TestLauncher created on first use. Each overload can optionally finish this activity after
 * launching.
 */
package cn.talretia.lib.app;

import android.os.Bundle;

public class TestLaunchActivity extends StandardActivity {

    private TestLauncher mTestLauncher;

    /**
     * Returns null, which launch treats as nothing to start.
     */
    protected static TestLauncher.LaunchMeta buildLaunchMeta() {
        return null;
    }

    protected void launch(TestLauncher.LaunchMeta launchMeta, boolean needFinish) {
        // Created on the first launch call and reused by later ones.
        if (mTestLauncher == null) {
            mTestLauncher = new TestLauncher(this);
        }
        // A null meta neither launches nor finishes; finish runs only after a launch.
        if (launchMeta != null) {
            mTestLauncher.launch(launchMeta);
            if (needFinish) {
                finish();
            }
        }
    }

    protected void launch(TestLauncher.LaunchMeta launchMeta) {
        launch(launchMeta, false);
    }

    protected void launch(Class<?> clazz, Bundle extras, boolean needFinish) {
        launch(new TestLauncher.LaunchMeta(clazz, extras), needFinish);
    }

    protected void launch(Class<?> clazz, Bundle extras) {
        launch(new TestLauncher.LaunchMeta(clazz, extras), false);
    }
}
