/*
 * Shows the commission description screen from its layout; the sharing screen opens it from its
 * title bar in partner mode.
 */
package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;

/**
 * 提成描述
 */

public class MoneyDescriptionActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_description_activity);
    }
}
