/*
 * Builds a commodity order form that collects a lot count, an optional limit price and optional
 * stop-profit and stop-loss prices, and shows the margin, fee and total to pay. The host passes
 * product, direction and quote through the arguments, then feeds later answers in through the
 * report methods and onQuotaDataChanged. Each answer is stored in a field, so it still applies if
 * it comes before the view exists, and onViewCreated replays what is stored. Price changes flow
 * through onBuyPriceChanged, which resets the stop-price ranges, the percent labels and the pay
 * summary. The host reads the order back with getTradeCount, getBuyPrice and the two stop-price
 * getters.
 */
package com.talrivex.magnifier.fragment.commodity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.factory.NumberConvertor;
import com.talrivex.magnifier.factory.ProductPriceConvertor;
import com.talrivex.magnifier.factory.RMBTProductPriceConvertor;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityInfo;
import com.talrivex.magnifier.model.newmodel.commodity.Fund;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.text.SignumPercentFormat;
import com.talrivex.magnifier.utils.BigDecimalUtil;
import com.talrivex.magnifier.utils.ComputeUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.widget.NumberEditText;

public class CommodityPayConfigFragment extends Fragment {

    private static final int TEN = 10;
    /**
     * Upper bound for the count filled in by default; the user can still raise it up to the
     * allowed lots.
     */
    public static final int DEFAULT_SETTING_COUNT = 100;

    /**
     * Set by reportCommodityInfoQueried; its down and up stop prices bound the limit price and
     * both stop prices. While it is null those ranges stay unset.
     */
    private CommodityInfo mCommodityInfo;
    /**
     * 0 for long, 1 for short, -1 when the arguments carry no direction. It picks the quote side,
     * the allowed lots, and which stop range and default go to which field.
     */
    protected int mTradeOrientation;
    protected FuturesQuotaData mQuotaData;
    protected int mAllowTradeCount;
    protected ViewHolder mViewHolder;
    public static final String KEY_TRADE_TYPE = "KEY_TRADE_TYPE";
    /**
     * 0 means the buy price is typed into the limit-price field; 1 means the buy price follows the
     * quote and the limit-price row is hidden.
     */
    protected int mTradeType;
    private SignumPercentFormat mPercentFormat;
    private Fund mFund;
    protected Product mProduct;
    /**
     * Share of the total amount shown as margin (earnest funds): 10 percent.
     */
    private static final double EARNEST_RATE = 0.1;

    /**
     * Copies only the product, direction and quote out of the caller's bundle, so other keys there
     * are dropped, and adds the trade type.
     */
    public static CommodityPayConfigFragment newInstance(Bundle arguments,
                                                         int tradeType) {
        Bundle args = new Bundle();
        args.putInt(KEY_TRADE_TYPE, tradeType);
        args.putSerializable("product", arguments.getSerializable("product"));
        args.putInt("ORIENTATION", arguments.getInt("ORIENTATION"));
        args.putSerializable("QUOTA_DATA", arguments.getSerializable("QUOTA_DATA"));
        CommodityPayConfigFragment fragment = new CommodityPayConfigFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The orientation is read with the arguments, as the exchange's answer may come before onCreate.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        mTradeOrientation = args.getInt("ORIENTATION", -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The product argument must be present: its price scale is read here and by every range
        // and percent update.
        mTradeType = getArguments().getInt(KEY_TRADE_TYPE);
        mProduct = (Product) getArguments().getSerializable("product");
        mQuotaData = (FuturesQuotaData) getArguments().getSerializable("QUOTA_DATA");
        mPercentFormat = new SignumPercentFormat(mProduct.getPriceScale());
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commodity_pay_config, container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built from mProduct, so onCreate must have run. From here on the report methods update
        // the views directly instead of only storing values.
        mViewHolder = new ViewHolder(view, mProduct);

        if (mQuotaData != null) {
            updateLimitedPriceText(mQuotaData);
        }
        // The lots and price limits may have come before this view: they apply now.
        if (mAllowTradeCount > 0) {
            updateAllowTradeCountText(mAllowTradeCount);
        }
        // Does nothing while mCommodityInfo is still null; reportCommodityInfoQueried sets the
        // range itself when the info arrives.
        updateLimitPriceRange(mCommodityInfo);

        mViewHolder.netCount
                .setOnValueChangeListener(new NumberEditText.OnValueChangeListener() {
                    @Override
                    public void onValueChanged(double value) {
                        // The cast drops any fraction, so a value of 2.9 is priced as 2 lots.
                        int count = (int) value;
                        updatePayManifest(getBuyPrice(), count);
                    }
                });

        mViewHolder.netLimitedPrice
                .setOnValueChangeListener(new NumberEditText.OnValueChangeListener() {
                    @Override
                    public void onValueChanged(double value) {
                        onBuyPriceChanged(value);
                    }
                });


        // Both rows share one handler body and tell each other apart by view id.
        setupStopPriseRow(mViewHolder.cbStopProfit, mViewHolder.netStopProfit);
        setupStopPriseRow(mViewHolder.cbStopLoss, mViewHolder.netStopLoss);
        // Runs the full price pass once, so the ranges, percents and pay summary match the quote
        // shown from the start.
        if (mQuotaData != null) {
            onBuyPriceChanged(getBuyPrice());
        }
    }

    /**
     * Wires one stop row: editing the price refreshes its percent label, confirming a price ticks
     * or unticks its box, and the box switches the row's edit mode on or off.
     */
    private void setupStopPriseRow(CheckBox checkBox,
                                   final NumberEditText numberEditText) {
        numberEditText
                .setOnValueChangeListener(new NumberEditText.OnValueChangeListener() {
                    @Override
                    public void onValueChanged(double value) {
                        switch (numberEditText.getId()) {
                            case R.id.zet_stop_profit: {
                                mViewHolder.updateRisePercent(getBuyPrice(),
                                        mProduct.getPriceScale());
                                break;
                            }
                            case R.id.zet_stop_loss: {
                                mViewHolder.updateReducesPercent(getBuyPrice(),
                                        mProduct.getPriceScale());
                                break;
                            }
                        }
                    }
                });
        numberEditText
                .setOnValueConfirmListener(new NumberEditText.OnValueConfirmListener() {
                    @Override
                    public void onValueConfirm(double value) {
                        switch (numberEditText.getId()) {
                            case R.id.zet_stop_profit: {
                                // Confirming 0 or less unticks the box, and the checkbox listener
                                // below then empties the field.
                                mViewHolder.cbStopProfit.setChecked(value > 0);
                                break;
                            }
                            case R.id.zet_stop_loss: {
                                mViewHolder.cbStopLoss.setChecked(value > 0);
                                break;
                            }
                        }
                    }
                });
        checkBox.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                switch (buttonView.getId()) {
                    case R.id.cb_stop_profit: {
                        mViewHolder.updateRisePercentVisibility(isChecked);
                        // The two boxes mirror each other. setChecked calls the listener only when
                        // the state actually changes, so the echo from the other box stops after
                        // one round. The other row's edit steps run first, and this row asks for
                        // focus last.
                        mViewHolder.cbStopLoss.setChecked(isChecked);
                        break;
                    }
                    case R.id.cb_stop_loss: {
                        mViewHolder.updateReducesPercentVisibility(isChecked);
                        mViewHolder.cbStopProfit.setChecked(isChecked);
                        break;
                    }
                }
                if (isChecked) {//进入编辑模式
                    numberEditText.requestFocusOnInput();
                    // A default is written only while the field reports that it has never been
                    // given a value.
                    if (numberEditText.isValueNeverSet()) {//未设置过时填入默认价
                        double defaultStopProfitPrice = ComputeUtil.computeDefaultStopProfitPrice(getBuyPrice());
                        double defaultStopLossPrice = ComputeUtil.computeDefaultStopLossPrice(getBuyPrice(), mProduct.getPriceScale());

                        // For a short (1), the profit field takes the value computed for stop-loss
                        // and the loss field takes the value computed for stop-profit, the reverse
                        // of a long (0). Any other direction fills nothing.
                        if (mTradeOrientation == 1) {
                            if (buttonView.getId() == R.id.cb_stop_profit) {
                                numberEditText.setCurrentValue(defaultStopLossPrice);
                            } else if (buttonView.getId() == R.id.cb_stop_loss) {
                                numberEditText.setCurrentValue(defaultStopProfitPrice);
                            }
                        } else if (mTradeOrientation == 0) {
                            if (buttonView.getId() == R.id.cb_stop_profit) {
                                numberEditText.setCurrentValue(defaultStopProfitPrice);
                            } else if (buttonView.getId() == R.id.cb_stop_loss) {
                                numberEditText.setCurrentValue(defaultStopLossPrice);
                            }
                        }
                    }
                } else {//退出编辑模式
                    numberEditText.clear();
                }
            }
        });
    }

    /**
     * The host calls this on each new quote. The quote is always stored, but views change only
     * while the fragment is shown.
     */
    public void onQuotaDataChanged(FuturesQuotaData quotaData) {
        mQuotaData = quotaData;
        if (mViewHolder != null && isVisible()) {

            if (mTradeType == 0) {
                // In limit mode the quote only fills the price field while isValueNeverSet reports
                // true, so it does not replace a price that was entered.
                if (mViewHolder.netLimitedPrice.isValueNeverSet()) {
                    updateLimitedPriceText(quotaData);
                }
            } else if (mTradeType == 1) {
                // In quote mode the buy price is the quote itself, so every new quote reprices the
                // whole form.
                onBuyPriceChanged(getQuotaPriceByOrientation(mQuotaData));
            }

        }
    }

    /**
     * Reads the count from mViewHolder, so it runs only once the view exists; every caller checks
     * or guarantees that. The ranges are set before the percent labels and pay summary are
     * refreshed at the new price.
     */
    private void onBuyPriceChanged(double value) {
        updateStopPriceRange(mCommodityInfo, value);
        updateStopPricePercent(value);
        updatePayManifest(value, mViewHolder.getCurrentCount());
    }


    public void reportCommodityFundFetched(Fund fund) {
        this.mFund = fund;
    }


    /**
     * Stored even without a view, so onViewCreated can show it later.
     */
    public void reportTradeCountQueried(int count) {
        this.mAllowTradeCount = count;
        if (mViewHolder != null) {
            updateAllowTradeCountText(mAllowTradeCount);
        }
    }

    /**
     * This overload does not keep the CommodityInfo. It keeps the allowed count, shown at once when
     * the view is made (the answer may come while the screen is still coming up), else with the view.
     */
    public void reportTradeCountQueried(CommodityInfo commodityInfo) {
        this.mAllowTradeCount = getAllowBuyCountByOrientation(commodityInfo);
        if (mViewHolder != null) {
            updateAllTradeCount(commodityInfo);
        }
    }

    public void reportCommodityInfoQueried(CommodityInfo commodityInfo) {
        // The info is kept even before the view is made, so that later price changes can use its
        // limit prices for ranges.
        this.mCommodityInfo = commodityInfo;
        if (mViewHolder != null) {
            updateLimitPriceRange(mCommodityInfo);
            // Stop ranges depend on the buy price, so they are recomputed with the current one.
            updateStopPriceRange(mCommodityInfo, getBuyPrice());
        }
    }


    /**
     * Returns -1 when no view exists yet.
     */
    public int getTradeCount() {
        return mViewHolder != null ? mViewHolder.getCurrentCount() : -1;
    }


    /**
     * Returns -1 when there is no view or the stop-loss box is unticked, whatever the field holds.
     */
    public double getStopLossPrice() {
        return mViewHolder != null && mViewHolder.cbStopLoss.isChecked() ? mViewHolder.netStopLoss
                .getCurrentValue() : -1;
    }

    public double getStopProfitPrice() {
        return mViewHolder != null && mViewHolder.cbStopProfit.isChecked() ?
                mViewHolder.netStopProfit
                        .getCurrentValue() : -1;
    }

    /**
     * Writes the quote price for the current direction into the limit-price field; a missing quote
     * side writes -1.
     */
    private void updateLimitedPriceText(FuturesQuotaData mQuotaData) {
        if (mViewHolder != null && mQuotaData != null) {
            mViewHolder.netLimitedPrice.setCurrentValue(getQuotaPriceByOrientation(mQuotaData));
        }
    }

    /**
     * Sets the label and caps the count field at the allowed lots. A count that was never set gets
     * the smaller of the two: 250 allowed gives 100, and 30 allowed gives 30.
     */
    protected final void updateAllowTradeCountText(int allowBuyCount) {
        if (mViewHolder != null) {
            mViewHolder.tvAllowBuyCount.setText(formatTradeCount(allowBuyCount));
            mViewHolder.netCount.setMaxValue(allowBuyCount);
            if (mViewHolder.netCount.isValueNeverSet()) {
                SimpleLogger.log_e("CommodityPayConfigFragment#updateAllowTradeCountText",allowBuyCount);
                mViewHolder.netCount.setCurrentValue(allowBuyCount > DEFAULT_SETTING_COUNT ?
                        DEFAULT_SETTING_COUNT : allowBuyCount);
            }
        }
    }

    /**
     * Protected, so a subclass can change the wording of the allowed-lots label.
     */
    protected String formatTradeCount(int allowBuyCount) {
        return getString(R.string.allow_buy_count, allowBuyCount);
    }


    private void updateStopPricePercent(double value) {
        if (mViewHolder != null) {
            mViewHolder.updateReducesPercent(value, mProduct.getPriceScale());
            mViewHolder.updateRisePercent(value, mProduct.getPriceScale());
        }

    }

    /**
     * Recomputes the lots from the info for the current direction before showing them.
     */
    private void updateAllTradeCount(CommodityInfo commodityInfo) {
        if (mViewHolder != null && commodityInfo != null) {
            this.mAllowTradeCount = getAllowBuyCountByOrientation(commodityInfo);
            updateAllowTradeCountText(mAllowTradeCount);
        }
    }

    /**
     * Limits the typed price to lie between the info's down and up stop prices.
     */
    private void updateLimitPriceRange(CommodityInfo commodityInfo) {
        if (mViewHolder != null && commodityInfo != null) {
            mViewHolder.netLimitedPrice.setMinValue(commodityInfo.getDownStopPrice());
            mViewHolder.netLimitedPrice.setMaxValue(commodityInfo.getUpStopPrice());
        }

    }

    /**
     * Each ComputeUtil range is used as a pair: index 0 is the minimum and index 1 the maximum.
     * The loss range is built from the buy price and the down stop price, and the profit range
     * from the buy price and the up stop price.
     */
    private void updateStopPriceRange(CommodityInfo commodityInfo, double value) {
        if (mViewHolder != null && commodityInfo != null) {

            double[] reducesRange = ComputeUtil.getStopLossRange(
                    value,
                    commodityInfo.getDownStopPrice(), mProduct.getPriceScale());

            double[] profitRange = ComputeUtil.getStopProfitRange(
                    value,
                    commodityInfo.getUpStopPrice(), mProduct.getPriceScale());

            // 点击做空
            if (mTradeOrientation == 1) {
                // A short profits when the price falls, so the loss field takes the range built on
                // the up stop price and the profit field takes the one built on the down stop
                // price.
                double[] priceRange = profitRange;
                profitRange = reducesRange;
                reducesRange = priceRange;
            }

            mViewHolder.netStopLoss.setMinValue(reducesRange[0]);
            mViewHolder.netStopLoss.setMaxValue(reducesRange[1]);
            mViewHolder.netStopProfit.setMinValue(profitRange[0]);
            mViewHolder.netStopProfit.setMaxValue(profitRange[1]);
        }
    }

    /**
     * Margin, fee and pay amount all derive from the same total, shown through the product's money
     * formatter.
     */
    private void updatePayManifest(double buyPrice, int count) {
        if (mViewHolder != null) {
            mViewHolder.setFundText(mViewHolder.tvEarnestFunds,
                    computeEarnestFunds(buyPrice, count));
            mViewHolder.setFundText(mViewHolder.tvTradeFee,
                    computeTradeFee(buyPrice, count));
            mViewHolder.setFundText(mViewHolder.tvPayAmount,
                    computePayAmount(buyPrice, count));
        }
    }

    /**
     * The total is the price from getBuyPrice() times the lot count. For example, 3500 × 2 = 7000.
     */
    protected final double computeTotalAmount(double buyPrice, int count) {
        return BigDecimalUtil.multiply(getBuyPrice(), (double) count).doubleValue();
    }


    /**
     * With a total of 7000, the margin is 7000 × 0.1 = 700.
     */
    protected final double computeEarnestFunds(double buyPrice, int count) {
        return BigDecimalUtil.multiply(computeTotalAmount(buyPrice, count),EARNEST_RATE)
                .doubleValue();
    }

    /**
     * With a total of 7000, the fee is 7000 × 0.0008 = 5.6.
     */
    protected final double computeTradeFee(double buyPrice, int count) {
        double totalAmount = computeTotalAmount(buyPrice, count);
        return BigDecimalUtil.multiply(totalAmount, getTradeFeeRate())
                .doubleValue();
    }

    /**
     * Margin plus fee: 700 + 5.6 = 705.6 shown as the amount to pay.
     */
    protected final double computePayAmount(double buyPrice, int count) {
        return BigDecimalUtil.add(computeEarnestFunds(buyPrice, count),
                computeTradeFee(buyPrice, count)).doubleValue();
    }


    /**
     * A rate of 8 per 10,000, which is 0.0008.
     */
    protected final double getTradeFeeRate() {
        return BigDecimalUtil.divide(8.0, 10000.0).doubleValue();
    }

    /**
     * A long takes the info's buy limit and a short its sell limit; an unknown direction allows 0
     * lots.
     */
    protected int getAllowBuyCountByOrientation(CommodityInfo commodityInfo) {
        //1做空，0做多
        return mTradeOrientation == 0 ?
                commodityInfo.getMaxBuyQuality() : mTradeOrientation == 1 ?
                commodityInfo.getMaxSellQuality() : 0;

    }

    /**
     * A long buys at the first ask and a short sells at the first bid. Returns -1 when that side
     * is missing or the direction is unknown.
     */
    private double getQuotaPriceByOrientation(FuturesQuotaData quotaData) {
        if (mTradeOrientation == 0) {
            // 做多时，买入价需要是卖一，做空相反
            return quotaData.getAskPrice1() != null ? quotaData.getAskPrice1()
                    : -1;
        } else if (mTradeOrientation == 1) {
            return quotaData.getBidPrice1() != null ? quotaData.getBidPrice1()
                    : -1;
        }

        return -1;
    }

    /**
     * In limit mode the price comes from the field, in quote mode from the last stored quote.
     * Returns -1 when neither is available or the trade type is unknown.
     */
    public double getBuyPrice() {
        if (mTradeType == 0) {
            return mViewHolder != null && mViewHolder.netLimitedPrice != null ?
                    mViewHolder.netLimitedPrice
                            .getCurrentValue() : -1;
        } else if (mTradeType == 1) {
            return mQuotaData != null ? getQuotaPriceByOrientation(mQuotaData)
                    : -1;
        }
        return -1;
    }

    /**
     * Holds the views of one inflated layout plus their formatting. As an inner class it reads the
     * fragment's trade type, product and percent format.
     */
    class ViewHolder {
        private CheckBox cbStopLoss;
        private TextView tvReducesPercentLabel;
        private TextView tvReducesPercent;
        private View vReducesPercentContainer;
        private CheckBox cbStopProfit;
        private TextView tvRisePercentLabel;
        private TextView tvRisePercent;
        private View vRisePercentContainer;
        protected TextView tvAllowBuyCount;

        private NumberEditText netStopProfit;
        private NumberEditText netStopLoss;
        protected NumberEditText netCount;
        private NumberEditText netLimitedPrice;


        private TextView tvEarnestFunds;
        private TextView tvTradeFee;
        private TextView tvPayAmount;


        /**
         * Formats the margin, fee and pay amounts for the product.
         */
        private NumberConvertor fundTextConvertor;

        public ViewHolder(View view, Product product) {
            // Quote mode hides the limit-price row, and limit mode shows the margin row.
            if (mTradeType == 1) {
                view.findViewById(R.id.limit_price_container)
                        .setVisibility(View.GONE);
            } else if (mTradeType == 0) {
                view.findViewById(R.id.earnest_funds_container)
                        .setVisibility(View.VISIBLE);
            }

            this.netLimitedPrice = ((NumberEditText) view.findViewById(R.id
                    .zet_limit_price));

            tvAllowBuyCount = (TextView) view
                    .findViewById(R.id.tv_allow_buy_count);
            this.netCount = ((NumberEditText) view.findViewById(R.id.zet_count));


            cbStopProfit = ((CheckBox) view
                    .findViewById(R.id.cb_stop_profit));
            this.netStopProfit = (NumberEditText) view
                    .findViewById(R.id.zet_stop_profit);
            tvRisePercentLabel = ((TextView) view
                    .findViewById(R.id.tv_rise_percent_label));
            tvRisePercent = (TextView) view
                    .findViewById(R.id.tv_rise_percent);
            vRisePercentContainer = view.findViewById(R.id.rise_percent_container);
            cbStopLoss = ((CheckBox) view
                    .findViewById(R.id.cb_stop_loss));
            this.netStopLoss =
                    (NumberEditText) view.findViewById(R.id.zet_stop_loss);
            tvReducesPercentLabel = ((TextView) view
                    .findViewById(R.id.tv_reduces_percent_label));
            tvReducesPercent = (TextView) view
                    .findViewById(R.id.tv_reduces_percent);
            vReducesPercentContainer = view.findViewById(R.id.reduces_percent_container);


            tvEarnestFunds =
                    (TextView) view.findViewById(R.id.tv_earnest_funds);
            tvTradeFee = (TextView) view.findViewById(R.id.tv_fee);
            tvPayAmount = (TextView) view.findViewById(R.id
                    .tv_pay_amount);


            fundTextConvertor = new RMBTProductPriceConvertor(mProduct);

            initViews(product);
        }

        private void initViews(Product product) {
            // The three price fields share the product's convertor and zoom step. The count field
            // shows whole numbers and cannot go below 0.
            this.netLimitedPrice.setNumberConvertor(new ProductPriceConvertor(product));
            this.netLimitedPrice.setZoom(this.netLimitedPrice.new ProductZoomPoint(product));

            this.netStopLoss.setHint(getString(R.string.do_not_set));
            this.netStopLoss.setNumberConvertor(new ProductPriceConvertor(product));
            this.netStopLoss.setZoom(this.netStopLoss.new ProductZoomPoint(product));

            this.netStopProfit.setHint(getString(R.string.do_not_set));
            this.netStopProfit.setNumberConvertor(new ProductPriceConvertor(product));
            this.netStopProfit.setZoom(this.netStopProfit.new ProductZoomPoint(product));

            this.netCount.setNumberConvertor(new NumberConvertor() {
                @Override
                public String convert(double value) {
                    return FinancialUtil.formatWithScale(value, 0);
                }
            });
            this.netCount.setMinValue(0);
        }

        public void setFundText(TextView view, double value) {
            view.setText(fundTextConvertor.convert(value));
        }

        /**
         * Shows the percent change from the buy price to the stop-profit price only when that
         * price is positive; otherwise the old text stays. A positive change is labelled as a rise
         * in red, and zero or negative as a fall in green.
         */
        public void updateRisePercent(double entrustPrice, int priceScale) {
            if (netStopProfit.getCurrentValue() > 0) {
                double changePercent = ComputeUtil.computeQuotaChangeRatio(
                        entrustPrice, netStopProfit.getCurrentValue(), priceScale);
                tvRisePercent.setText(mPercentFormat.format(changePercent));
                tvRisePercentLabel.setText(changePercent > 0 ? R.string
                        .rise_percent_label : R.string
                        .reduces_percent_label);
                // getResources needs the fragment attached to an activity, so the colour is
                // skipped when it is detached.
                if (getActivity() != null) {
                    tvRisePercent.setTextColor(getResources().getColor(
                            changePercent > 0 ? R.color.red_bright
                                    : R.color.green_bright));
                }

            }
        }

        /**
         * Same steps as updateRisePercent, applied to the stop-loss field and its labels.
         */
        public void updateReducesPercent(double entrustPrice, int priceScale) {

            if (netStopLoss.getCurrentValue() > 0) {
                double changePercent = ComputeUtil.computeQuotaChangeRatio
                        (entrustPrice, netStopLoss.getCurrentValue(), priceScale);
                tvReducesPercent.setText(mPercentFormat
                        .format(changePercent));
                tvReducesPercentLabel.setText(changePercent > 0 ? R
                        .string.rise_percent_label : R.string
                        .reduces_percent_label);
                if (getActivity() != null) {
                    tvReducesPercent.setTextColor(getResources().getColor
                            (changePercent > 0 ? R.color.red_bright : R
                                    .color.green_bright));
                }
            }
        }

        public void updateRisePercentVisibility(boolean show) {
            // INVISIBLE keeps the row's space, so the layout does not shift when a box is toggled.
            vRisePercentContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        public void updateReducesPercentVisibility(boolean show) {
            vReducesPercentContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * The cast drops any fraction of the field's value.
         */
        public int getCurrentCount() {
            return (int) netCount.getCurrentValue();
        }
    }
}
