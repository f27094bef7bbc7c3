/*
 * Minimal activity that only calls super and sets a content view when created.
 */
package cn.talretia.lib.app;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(0);
    }
}
