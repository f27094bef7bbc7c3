/*
 * Shows the details of one closed futures trade, using the record and product passed in the
 * intent. processIntent picks the unit label, the decimal scale and the prefix sign from the
 * record's fund type and colours the direction label by trade type. It then formats the profit:
 * forex products show the profit multiplied by the record's rate plus the original-currency amount
 * with the rate, and other products show only the profit. Finally it fills the contract fields
 * (variety, quantity, margin, fee, expiry) and the order fields (prices, dates, id, sale type).
 * All of this runs once, from onCreate.
 */
package com.talrivex.magnifier.activity.futures;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesTradeRecord;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.TextUtil;

public class GoldOrderDetailActivity extends BaseActivity {
    /**
     * The product travels under the plain key "product", the same key GoldHoldingActivity uses.
     */
    private static final String EXTRA_FUTURES_TRADE_RECORD = "futures_trade_record";
    /**
     * Unit label, prefix sign and decimal digits for money amounts; processIntent sets all three
     * from the record's fund type before any field is filled.
     */
    private String mUnit;
    private String mUnitSign;
    private int mScale;
    private FuturesTradeRecord mRecord;
    private Product mProduct;

    /** 跳转 */
    public static void enter(Context context, FuturesTradeRecord record, Product product) {
        // Both objects are put in the intent as extras, and processIntent reads them back by the
        // same keys.
        Intent intent = new Intent(context, GoldOrderDetailActivity.class);
        intent.putExtra(EXTRA_FUTURES_TRADE_RECORD, record);
        intent.putExtra("product", product);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_order_detail);
        processIntent(getIntent());
    }

    /** 处理跳转参数*/
    private void processIntent(Intent intent) {
        if (intent != null) {
            mRecord = (FuturesTradeRecord) intent.getSerializableExtra(EXTRA_FUTURES_TRADE_RECORD);
            mProduct = (Product)intent.getSerializableExtra("product");

            // Fund type 1 is shown in points with scale 0, so amounts have no decimals and carry
            // the currency sign as a prefix. Any other fund type uses the product's currency unit
            // with 2 decimals and no prefix.
            if (mRecord.getFundType() == 1) {
                mUnit = "积分";
                mScale = 0;
                mUnitSign = mProduct.getCurrencySign() + " ";
            } else {
                mUnit = mProduct.getCurrencyUnit();
                mScale = 2;
                mUnitSign = "";
            }

            TextView buyPositionTxt = (TextView) findViewById(R.id.tv_buy_position_txt);

            // Trade type 0 is labelled long on a pink background; every other value is labelled
            // short on a lime background.
            if (mRecord.getTradeType() == 0) {
                buyPositionTxt.setText(R.string.buy_long_position);
                buyPositionTxt.setBackgroundResource(R.drawable.shape_gold_pink_rounded);
            } else {
                buyPositionTxt.setText(R.string.buy_short_position);
                buyPositionTxt.setBackgroundResource(R.drawable.shape_gold_lime_rounded);
            }

            TextView convertedProfit = (TextView)findViewById(R.id.converted_profit);
            TextView originalProfit = (TextView)findViewById(R.id.original_profit);

            // Its sign alone decides the colours below: zero or more is pink, less than zero is
            // lime.
            double lossProfit = mRecord.getLossProfit();

            int pinkColor = getResources().getColor(R.color.gold_long_pink);
            int limeColor = getResources().getColor(R.color.gold_short_lime);

            if (mProduct.isForex()) {
                // Example: a rate of 6.5 and a profit of -10 give -65, formatted at mScale with no
                // plus sign and shown in lime.
                String convertedProfitStr = FinancialUtil.formatWithThousandsSeparatorAndAccurate(mRecord.getRate() * lossProfit, mScale);
                if (lossProfit >= 0) {
                    convertedProfitStr = "+" + convertedProfitStr;
                    convertedProfit.setTextColor(pinkColor);
                    originalProfit.setTextColor(pinkColor);
                } else {
                    convertedProfit.setTextColor(limeColor);
                    originalProfit.setTextColor(limeColor);
                }

                // Points records keep the points label; all others show the converted amount in 元,
                // whatever the product's own unit is.
                String unitLabel = mUnit.equals("积分") ? "积分" : "元";

                SpannableString profitTxt = TextUtil.mergeTextWithProportionColor(convertedProfitStr,
                        0.45f, getResources().getColor(R.color.gold_title_gray), unitLabel);
                convertedProfit.setText(profitTxt);

                // The absolute value is used so that only the converted line carries a sign. The
                // product with id 1001 is formatted with a different formatter.
                String originalProfitStr = FinancialUtil.formatWithThousandsSeparatorAndAccurate(Math.abs(lossProfit));
                if (mProduct.getId() == 1001) {
                    originalProfitStr = FinancialUtil.formatWithThousandsSeparatorAndAccurateTheFirst(Math.abs(lossProfit));
                }
                String rateStr = FinancialUtil.formatWithScale(mRecord.getRate(), 2);
                originalProfit.setVisibility(View.VISIBLE);
                // Built as the currency sign, a space, the amount, and then the rate at two
                // decimals in full-width parentheses.
                originalProfitStr = mProduct.getCurrencySign() + " " + originalProfitStr + "（" + ("汇率" + rateStr) + "）";
                originalProfit.setText(originalProfitStr);
            } else {
                // Without a rate the raw profit is shown in mUnit, and the second line is hidden.
                String lossProfitTxt = FinancialUtil.formatWithThousandsSeparatorAndAccurate(lossProfit);

                if (lossProfit >= 0) {
                    lossProfitTxt = "+" + lossProfitTxt;
                    convertedProfit.setTextColor(pinkColor);
                } else {
                    convertedProfit.setTextColor(limeColor);
                }

                SpannableString profitTxt = TextUtil.mergeTextWithProportionColor(lossProfitTxt,
                        0.45f, getResources().getColor(R.color.gold_title_gray), mUnit);
                convertedProfit.setText(profitTxt);

                originalProfit.setVisibility(View.GONE);
            }

            // Runs only after the unit, scale and sign are set, because both fill methods format
            // amounts with them.
            updateContractInformation();
            updateOrderInformation();
        }
    }

    /** 更新合约信息 */
    private void updateContractInformation() {
        if (mRecord != null) {
            TextView tradeVariety = (TextView) findViewById(R.id.tv_trade_variety);
            TextView tradeQuantity = (TextView) findViewById(R.id.tv_trade_quantity);
            TextView tradeMargin = (TextView) findViewById(R.id.tv_trade_margin);
            TextView tradeCost = (TextView) findViewById(R.id.tv_trade_cost);
            TextView contractExpiration = (TextView) findViewById(R.id.tv_contract_expiration);

            tradeVariety.setText(mRecord.getFuturesCode());
            tradeQuantity.setText(mRecord.getCount().toString() + "手");

            // Margin and fee both use the record's unit sign, scale and label; the label is drawn
            // at 0.8 of the text size.
            String tradeMarginTxt = mUnitSign + FinancialUtil.formatWithThousandsSeparatorAndAccurate(mRecord.getCashFund(), mScale);
            tradeMargin.setText(FinancialUtil.scaleUnitFontSize(tradeMarginTxt, 0.8f, mUnit));

            String tradeCostTxt = mUnitSign + FinancialUtil.formatWithThousandsSeparatorAndAccurate(mRecord.getCounterFee(), mScale);
            tradeCost.setText(FinancialUtil.scaleUnitFontSize(tradeCostTxt, 0.8f, mUnit));

            contractExpiration.setText(mRecord.getSysSetSaleDate());
        }
    }

    /** 更新订单信息 */
    private void updateOrderInformation() {
        // Prices are formatted according to the product's futures type and always labelled with
        // the product's currency unit, even for points records.
        if(mRecord != null && mProduct != null) {
            TextView purchasePrice = (TextView) findViewById(R.id.tv_purchase_price);
            TextView salePrice = (TextView) findViewById(R.id.tv_sale_price);
            TextView purchaseDate = (TextView) findViewById(R.id.tv_purchase_date);
            TextView saleDate = (TextView) findViewById(R.id.tv_sale_date);
            TextView orderId = (TextView) findViewById(R.id.tv_order_id);
            TextView saleType = (TextView) findViewById(R.id.tv_sale_type);

            String unit = mProduct.getCurrencyUnit();

            String purchasePriceTxt = FinancialUtil.formatPriceBasedOnFuturesType(mRecord.getBuyPrice(), mProduct);
            purchasePrice.setText(FinancialUtil.scaleUnitFontSize(purchasePriceTxt, 0.8f, unit));

            String salePriceTxt = FinancialUtil.formatPriceBasedOnFuturesType(mRecord.getSalePrice(), mProduct);
            salePrice.setText(FinancialUtil.scaleUnitFontSize(salePriceTxt, 0.8f, unit));
            purchaseDate.setText(mRecord.getBuyDate());
            saleDate.setText(mRecord.getSaleDate());
            orderId.setText(mRecord.getDisplayId());

            // The sale type text is only set when the record has a resource id; otherwise the
            // layout's own text stays.
            if (mRecord.getSaleOperationResId() != null) {
                saleType.setText(mRecord.getSaleOperationResId().intValue());
            }
        }
    }
}
