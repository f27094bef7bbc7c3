/*
 * Hosts the follow-buy fragment in stock_hall_content and opens StockHoldingActivity from the
 * my-stocks button. It opens it again whenever a returning screen gives result 90002 with
 * "activity" set to 90004.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.FinancingToBuyFragment;

/**
 * 股票大厅：大厅"股票"一行打开的页面。上面是跟买页（FinancingToBuyFragment），下面是"我的股票"
 * （StockHoldingActivity）。股票页面以结果 90002 返回时，extra "activity" 为 90003 回到跟买页，
 * 为 90004 打开持仓。
 */
public class StockHallActivity extends BaseActivity {
    public static final int RESULT_STOCK_PAGE = 90002;
    public static final int PAGE_FOLLOW_BUY = 90003;
    public static final int PAGE_HOLDING = 90004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_hall);
        // On recreation the fragment manager restores the fragment it already holds, so adding one
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.stock_hall_content, new FinancingToBuyFragment()).commit();
        }
        findViewById(R.id.btn_my_stocks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHolding();
            }
        });
    }

    private void openHolding() {
        // Request code 0 is not checked in onActivityResult; only the result code and the
        // "activity" extra decide what happens.
        startActivityForResult(new Intent(this, StockHoldingActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data, or with an "activity" value other than 90004 (90003 included),
        // leaves the user here.
        super.onActivityResult(requestCode, resultCode, data);
        // The follow-buy page is this one: 90003 needs nothing more than coming back here.
        if (resultCode == RESULT_STOCK_PAGE && data != null
                && data.getIntExtra("activity", 0) == PAGE_HOLDING) {
            openHolding();
        }
    }
}
