/*
 * Three setup hooks a screen implements: bind views, read its intent, load its data.
 */
package cn.talretia.lib.app;

import android.content.Intent;
import android.view.View;

public interface ActivityStandardization {

    void initViews(View root);

    void parserIntent(Intent intent);

    void initData();
}
