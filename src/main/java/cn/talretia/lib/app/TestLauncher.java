package cn.talretia.lib.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts a chosen activity directly, for trying out one screen.
 */
public class TestLauncher {

    private final Activity activity;

    public TestLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the meta's activity with its extras (none when the bundle is null).
     */
    public void launch(LaunchMeta launchMeta) {
        // launchMeta must not be null. clazz must be a declared activity, or startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(activity, launchMeta.clazz);
        if (launchMeta.extras != null) {
            intent.putExtras(launchMeta.extras);
        }
        // Started from an activity context, so the intent needs no FLAG_ACTIVITY_NEW_TASK.
        activity.startActivity(intent);
    }

    /**
     * The activity to start and the extras to start it with.
     */
    public static class LaunchMeta {

        private final Class<?> clazz;
        private final Bundle extras;

        public LaunchMeta(Class<?> clazz, Bundle extras) {
            this.clazz = clazz;
            this.extras = extras;
        }
    }
}
