package cn.talretia.lib.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base activity of the standard set-up: a subclass's onCreate calls, in this order,
 * {@link #parserIntent(Intent)}, {@link #initData()} and {@link #initViews(int)}. Each activity
 * is kept in the {@link AppManager} stack while it lives.
 */
public class StandardActivity extends FragmentActivity implements ActivityStandardization {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed after super.onCreate and removed in onDestroy, so the AppManager stack holds only
        // activities between those two calls.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    @Override
    public void parserIntent(Intent intent) {
    }

    @Override
    public void initData() {
    }

    /**
     * Sets the layout as the content view, then hands its root to {@link #initViews(View)}.
     */
    public void initViews(int layoutResId) {
        // Inflated against the content view but not attached, so the root keeps the layout params
        // from its XML. setContentView attaches it.
        View root = getLayoutInflater().inflate(layoutResId, (ViewGroup) findViewById(android.R.id.content), false);
        setContentView(root);
        // Runs after setContentView, so findViewById already finds the layout's views.
        initViews(root);
    }

    @Override
    public void initViews(View root) {
    }
}
