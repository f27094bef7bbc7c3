/*
 * Shows one closed trade record handed over by enter(), formatting amounts as 元 or as 积分 depending
 * on the fund type. enter() stores the record under "order_detail" and the type under FUND_TYPE,
 * and parserIntent reads both back. initViews then fills every field from those two values. Fund
 * type 0 uses formatWithThousandsSeparator, type 1 uses the Accurate variant, and any other type
 * gives empty strings from getFundWithUnit.
 */
package com.talrivex.magnifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.TradeRecord;
import com.talrivex.magnifier.utils.FinancialUtil;

/**
 * 交易记录详情
 *
 */
public class TradeRecordDetailActivity extends BaseActivity {

    /**
     * Extra key also used by TradeRecordListActivity, which passes its own type on to this screen.
     */
    public final static String FUND_TYPE = "FUND_TYPE";
    /**
     * Set to -1 when the intent has no FUND_TYPE. Only 0 and 1 choose a format and a unit.
     */
    private int fundType;
    private TradeRecord mTradeRecord;

    public static void enter(Context context, int fundType, TradeRecord tradeRecord) {
        Intent intent = new Intent(context, TradeRecordDetailActivity.class);
        intent.putExtra("order_detail", tradeRecord);
        intent.putExtra(FUND_TYPE, fundType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which reads fundType and mTradeRecord.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_stock_buy_order_detail);
    }

    @Override
    public void parserIntent(Intent intent) {
        fundType = intent.getIntExtra(FUND_TYPE, -1);
        mTradeRecord = intent.getParcelableExtra("order_detail");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews(int contentViewResID) {
        setContentView(contentViewResID);
        if (mTradeRecord != null) {

            if (mTradeRecord.getLossProfit() != null) {
                TextView tvInterest = (TextView) findViewById(R.id.tv_profit_text);
                String result = "";
                if (fundType == 0) {
                    result = FinancialUtil.formatWithThousandsSeparator(mTradeRecord.getLossProfit());
                } else if (fundType == 1) {
                    result = FinancialUtil.formatWithThousandsSeparatorAndAccurate(mTradeRecord.getLossProfit());
                }

                // result stays empty when fundType is neither 0 nor 1, so the profit view keeps
                // its layout text and colour.
                if (!TextUtils.isEmpty(result)) {
                    // Only a positive value gets a leading "+" and red_bright, so a profit of
                    // 1234.5 shows as "+" plus the formatted number. Zero and losses get no sign
                    // added and are coloured green_bright.
                    result = (mTradeRecord.getLossProfit() > 0 ? "+" + result : result);
                    tvInterest.setText(result);
                    tvInterest.setTextColor(mTradeRecord.getLossProfit() > 0 ?
                            getResources().getColor(R.color.red_bright) : getResources().getColor(R.color.green_bright));
                }

                if (fundType == 0) {
                    ((TextView) findViewById(R.id.tv_profit_unit)).setText("元");
                } else if (fundType == 1) {
                    ((TextView) findViewById(R.id.tv_profit_unit)).setText("积分");
                }
            }

            /*买入平仓详情*/
            setText(R.id.stock_name_tv, mTradeRecord.getStockName());
            // The multiple is truncated to an int, so 5.0 shows as "1:5".
            setText(R.id.mutiple_tv, "1:" + mTradeRecord.getMultiple().intValue());
            // The overload is chosen at compile time. A Double goes through getFundWithUnit and
            // gets the fund-type unit; any other type is shown with toString.
            setText(R.id.finacy_alllocation_tv, mTradeRecord.getFinancyAllocation());
            setText(R.id.cash_fund_tv, mTradeRecord.getCashFund());
            setText(R.id.counter_fee_tv, mTradeRecord.getCounterFee());
            setText(R.id.total_interest_tv, mTradeRecord.getTotalInterest());
            setText(R.id.warm_amt_tv, mTradeRecord.getWarnAmt());
            setText(R.id.max_loss_tv, mTradeRecord.getMaxLoss());
            setText(R.id.sysset_sale_date_tv, mTradeRecord.getSysSetSaleDate());
            // Prices always use the plain thousands format and 元, whatever the fundType.
            setTextWithFund(R.id.buy_price_tv, mTradeRecord.getBuyPrice());
            setText(R.id.fact_buy_count_tv, mTradeRecord.getFactBuyCount() + "股");
            setText(R.id.buy_date_tv, mTradeRecord.getBuyDate());
            setTextWithFund(R.id.sale_price_tv, mTradeRecord.getSalePrice());
            setText(R.id.fact_sale_count_tv, mTradeRecord.getFactSaleCount() + "股");
            setText(R.id.sale_date_tv, mTradeRecord.getSaleDate());
            setText(R.id.display_id_tv, mTradeRecord.getDisplayId());
        }
    }

    private void setText(int resourceId, Double value) {
        setText((TextView) findViewById(resourceId), getFundWithUnit(value));
    }

    private void setTextWithFund(int resourceId, Double money) {
        setText((TextView) findViewById(resourceId), FinancialUtil.formatWithThousandsSeparator(money) + "元");
    }

    private void setText(int resourceId, Object obj) {
        setText((TextView) findViewById(resourceId), obj);
    }

    /**
     * A null value leaves the view's current text unchanged.
     */
    private void setText(TextView textview, Object obj) {
        if (obj != null) {
            textview.setText(obj.toString());
        }
    }

    /**
     * Returns "" for any fund type other than 0 or 1, and that "" still replaces the view's text.
     */
    private String getFundWithUnit(double fund) {
        String result = "";
        if (fundType == 0) {
            result = FinancialUtil.formatWithThousandsSeparator(fund) + "元";
        } else if (fundType == 1) {
            result = FinancialUtil.formatWithThousandsSeparatorAndAccurate(fund) + "积分";
        }
        return result;
    }
}
