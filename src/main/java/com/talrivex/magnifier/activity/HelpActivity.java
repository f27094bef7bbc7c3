/*
 * Shows the help layout as its content and adds no other logic.
 */
package com.talrivex.magnifier.activity;

import android.os.Bundle;

import com.talrivex.magnifier.R;

/**
 * 帮助中心: 常见问题和它们的回答
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
