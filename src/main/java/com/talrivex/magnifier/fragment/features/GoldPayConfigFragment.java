/*
 * Builds the order settings panel: three rows of buttons for lot count, stop-loss tier and
 * stop-profit multiple, plus text for margin and stop prices. Every change to mCount, mTraderIndex
 * or mStopProfitTimes goes through updateViews, which rebuilds all rows from those fields, so
 * amounts and highlights always match the current state. Callers supply the plans through
 * setAndUpdateStockTraders and the price through updateStopPriceText, and read the result back
 * through the getters. The plan list must come before any selection is possible, since both stop
 * rows depend on it. A static map keyed by instrument remembers the last choice per contract for
 * as long as the process lives.
 */
package com.talrivex.magnifier.fragment.features;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.GoldStockTrader;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.Coupon;
import com.talrivex.magnifier.presenter.CouponsFetcher;
import com.talrivex.magnifier.utils.FinancialUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下单配置：手数、止损额（每个配资方案一档）、止盈额（止损额的 1～3 倍），
 * 显示保证金和按买入价算出的止损价、止盈价。tab 0 现金，1 积分。
 */
public class GoldPayConfigFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Lot counts offered as buttons; mCount starts at the first one, 1.
     */
    private static final int[] TRADE_COUNTS = {1, 2, 5, 10};
    /**
     * Stop-profit choices as multiples of the stop-loss amount; the value 0 in mStopProfitTimes
     * means no choice yet.
     */
    private static final int[] STOP_PROFIT_TIMES = {1, 2, 3};
    /** 用户上次选定的方案和止盈额（按合约），下次打开时预先选中 */
    private static final Map<String, FuturesPayOrderData> sLastChoices = new HashMap<>();

    /**
     * Null until set from arguments or setProduct; every method that needs it checks for null
     * first.
     */
    private Product mProduct;
    private int mTab;
    /**
     * 0 puts the stop-loss price below the buy price and the stop-profit price above it; any other
     * value reverses both.
     */
    private int mTradeType;
    private List<GoldStockTrader> mTraders = new ArrayList<>();
    /**
     * Index into mTraders; -1 means no stop-loss tier is chosen.
     */
    private int mTraderIndex = -1;
    private int mCount = TRADE_COUNTS[0];
    private int mStopProfitTimes;
    /**
     * Last price passed to updateStopPriceText, kept so that each rebuild can redraw the stop
     * prices; -1 until one arrives.
     */
    private double mBuyPrice = -1;
    /**
     * Read on every rebuild, so new buttons come out disabled while it is set.
     */
    private boolean mReadOnly;
    /**
     * When set, this template takes priority over sLastChoices when plans arrive.
     */
    private FuturesPayOrderData mQuickBuyData;
    private List<Coupon> mCoupons = new ArrayList<>();

    /**
     * These view fields stay null until onCreateView; the null checks on them tell whether the
     * view exists yet.
     */
    private LinearLayout mCountButtons;
    private LinearLayout mStopLossButtons;
    private LinearLayout mStopProfitButtons;
    private TextView mStopPriceText;
    private TextView mMarginText;
    private CheckBox mCouponCheck;

    /**
     * The argument keys written here are the ones onCreate reads back.
     */
    public static GoldPayConfigFragment newInstance(Product product, int tab, int tradeType) {
        GoldPayConfigFragment fragment = new GoldPayConfigFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        args.putInt("tab", tab);
        args.putInt("tradeType", tradeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay: no product, and tab 0 (cash).
        if (getArguments() != null) {
            mProduct = (Product) getArguments().getSerializable("product");
            mTab = getArguments().getInt("tab");
            mTradeType = getArguments().getInt("tradeType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gold_pay_config, container, false);
        mCountButtons = (LinearLayout) view.findViewById(R.id.ll_trade_counts);
        mStopLossButtons = (LinearLayout) view.findViewById(R.id.ll_stop_losses);
        mStopProfitButtons = (LinearLayout) view.findViewById(R.id.ll_stop_profits);
        mStopPriceText = (TextView) view.findViewById(R.id.tv_stop_price);
        mMarginText = (TextView) view.findViewById(R.id.tv_margin);
        mCouponCheck = (CheckBox) view.findViewById(R.id.cb_coupon);
        // Draws whatever state the setters stored before the view existed.
        updateViews();
        if (mTab == 0 && mProduct != null) {
            fetchCoupons();
        }
        return view;
    }

    /** 取这个产品可用的体验券，有时显示勾选框 */
    private void fetchCoupons() {
        // Asynchronous; on success mCoupons is replaced and the checkbox visibility is recomputed.
        new CouponsFetcher(mProduct.getId()).fetch(new RequestListener<Response<List<Coupon>>>() {
            @Override
            public void onRequestStart(Request<Response<List<Coupon>>> request) {
            }

            @Override
            public void onRequestSuccess(Response<List<Coupon>> response) {
                mCoupons = response.getData();
                updateCoupon();
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                // A failure is only logged, and the checkbox keeps the visibility it had.
                SimpleLogger.log_e("GoldPayConfigFragment#fetchCoupons", error.getMessage());
            }
        });
    }

    public void setProduct(Product product) {
        mProduct = product;
        // 快捷买入设置页里的配置：实盘用现金，其余用积分
        mTab = product.getLoddyType() == 1 ? 0 : 1;
        // 设置页在视图建好后才设产品：这时再取体验券
        if (mCouponCheck != null && mTab == 0) {
            // If the view does not exist yet, onCreateView will start the fetch instead, because
            // it checks the same tab and product.
            fetchCoupons();
        }
    }

    public void setQuickBuyData(FuturesPayOrderData data) {
        mQuickBuyData = data;
    }

    /**
     * 换上新的配资方案；先选中快捷买入模板或上次选定的方案，没有时不选，由用户选择
     */
    public void setAndUpdateStockTraders(List<GoldStockTrader> traders) {
        // Null becomes an empty list so the loops below and in updateViews need no check. The
        // index is cleared so that a choice from the old list does not point into the new one.
        mTraders = traders == null ? new ArrayList<GoldStockTrader>() : traders;
        mTraderIndex = -1;
        FuturesPayOrderData choice = mQuickBuyData;
        if (choice == null && mProduct != null) {
            choice = sLastChoices.get(mProduct.getInstrumentID());
        }
        if (choice != null) {
            // Matches by plan id. If no plan matches, the index stays -1; if several match, the
            // last one wins.
            for (int i = 0; i < mTraders.size(); i++) {
                if (mTraders.get(i).getId().equals(choice.getTraderId())) {
                    mTraderIndex = i;
                    mCount = choice.getCount() > 0 ? choice.getCount() : mCount;
                    double stopLoss = mTraders.get(i).getMaxLoss() * mCount;
                    // Recovers the multiple from the saved amount. Example: max loss 300 per lot
                    // and 2 lots give a stop loss of 600; a saved stop profit of 1200 gives
                    // round(1200 / 600) = 2.
                    mStopProfitTimes = stopLoss > 0 ? (int) Math.round(choice.getStopProfit() / stopLoss) : 0;
                }
            }
            // The coupon tick is restored only once the view exists.
            if (mCouponCheck != null) {
                mCouponCheck.setChecked(choice.isUseCoupon());
            }
        }
        updateViews();
    }

    /**
     * 按买入价显示止损价和止盈价；买入价为负（还没有行情）时显示"— —"
     */
    public void updateStopPriceText(double buyPrice) {
        // Stored before the view check so a later updateViews can still use it.
        mBuyPrice = buyPrice;
        if (mStopPriceText == null) {
            return;
        }
        GoldStockTrader trader = getCurGoldStockTrader();
        // Any missing input (no quote yet, no plan, no multiple, no product) shows placeholders
        // for both prices.
        if (buyPrice < 0 || trader == null || mStopProfitTimes == 0 || mProduct == null) {
            mStopPriceText.setText(getString(R.string.pay_stop_prices, "— —", "— —"));
            return;
        }
        // Money per price point for the whole position. Example: multiple 10 and 2 lots give 20
        // per point; a max loss of 300 per lot gives 600 / 20 = 30 points. Multiple 2 gives 1200 /
        // 20 = 60 points. With a buy price of 1000 and type 0 the prices are 970 and 1060;
        // otherwise they are 1030 and 940.
        double perPoint = mProduct.getMultiple() * mCount;
        double lossMove = trader.getMaxLoss() * mCount / perPoint;
        double profitMove = getSelectedStopProfit() / perPoint;
        int sign = mTradeType == 0 ? 1 : -1;
        mStopPriceText.setText(getString(R.string.pay_stop_prices,
                FinancialUtil.formatPriceBasedOnFuturesType(buyPrice - sign * lossMove, mProduct),
                FinancialUtil.formatPriceBasedOnFuturesType(buyPrice + sign * profitMove, mProduct)));
    }

    public GoldStockTrader getCurGoldStockTrader() {
        // Bounds-checked, so an index left over from a longer list gives null instead of throwing.
        return mTraderIndex >= 0 && mTraderIndex < mTraders.size() ? mTraders.get(mTraderIndex) : null;
    }

    /** 止盈额：止损额（每手止损 × 手数）的选定倍数；未选时为 0 */
    public double getSelectedStopProfit() {
        GoldStockTrader trader = getCurGoldStockTrader();
        // Example: max loss 300, 2 lots, multiple 3 give 1800.
        return trader == null ? 0 : trader.getMaxLoss() * mCount * mStopProfitTimes;
    }

    public int getCurrentTradeCount() {
        return mCount;
    }

    /** 止损、止盈都已选定 */
    public boolean isStopProfitButtonEnabled() {
        return getCurGoldStockTrader() != null && mStopProfitTimes > 0;
    }

    public boolean isCouponChecked() {
        // False before the view exists.
        return mCouponCheck != null && mCouponCheck.isChecked();
    }

    /** 选用的体验券：这个产品可用的体验券 */
    public List<Integer> getCouponList() {
        // Empty until a coupon fetch succeeds.
        List<Integer> ids = new ArrayList<>();
        for (Coupon coupon : mCoupons) {
            ids.add(coupon.getId());
        }
        return ids;
    }

    /** 现金账户才能用体验券；没有可用体验券时不显示 */
    public void updateCoupon() {
        if (mCouponCheck != null) {
            // Visible only on the cash tab and only when at least one coupon was fetched.
            mCouponCheck.setVisibility(mTab == 0 && !getCouponList().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** 记下选定的方案、手数和止盈额，下次预先选中 */
    public void saveQuickBuyStopLoss() {
        GoldStockTrader trader = getCurGoldStockTrader();
        // Nothing is saved until a plan is chosen. The stop profit is truncated to an int, and a
        // later save for the same instrument replaces the earlier one.
        if (trader != null && mProduct != null) {
            FuturesPayOrderData choice = new FuturesPayOrderData();
            choice.setTraderId(trader.getId());
            choice.setCount(mCount);
            choice.setStopProfit((int) getSelectedStopProfit());
            sLastChoices.put(mProduct.getInstrumentID(), choice);
        }
    }

    public void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
        updateViews();
    }

    @Override
    public void onClick(View v) {
        // The tag is the two-element array set in addButton: the row's view id, then the value.
        // The value is a lot count, a plan index or a multiple, depending on the row. Any row
        // other than the first two counts as the stop-profit row.
        Object[] tag = (Object[]) v.getTag();
        int group = (Integer) tag[0];
        int value = (Integer) tag[1];
        if (group == R.id.ll_trade_counts) {
            mCount = value;
        } else if (group == R.id.ll_stop_losses) {
            mTraderIndex = value;
        } else {
            mStopProfitTimes = value;
        }
        // A new lot count changes every amount shown, so all rows are rebuilt rather than only the
        // tapped one.
        updateViews();
    }

    private void updateViews() {
        // The view is not built yet; onCreateView calls this again.
        if (mCountButtons == null) {
            return;
        }
        String unit = mTab == 0 ? "元" : "积分";
        // Rows are emptied and rebuilt on every call, so the button count always follows the
        // arrays and mTraders.
        mCountButtons.removeAllViews();
        for (int count : TRADE_COUNTS) {
            addButton(mCountButtons, count + "手", count, count == mCount);
        }
        mStopLossButtons.removeAllViews();
        mStopProfitButtons.removeAllViews();
        for (int i = 0; i < mTraders.size(); i++) {
            // Each plan's stop-loss amount is its max loss per lot times the lot count.
            double stopLoss = mTraders.get(i).getMaxLoss() * mCount;
            addButton(mStopLossButtons, "-" + FinancialUtil.formatWithThousandsSeparator(stopLoss) + unit, i, i == mTraderIndex);
        }
        GoldStockTrader trader = getCurGoldStockTrader();
        // The stop-profit row and the margin appear only after a stop-loss tier is chosen; the
        // margin is the plan's cash fund times the lot count.
        if (trader != null) {
            for (int times : STOP_PROFIT_TIMES) {
                double stopProfit = trader.getMaxLoss() * mCount * times;
                addButton(mStopProfitButtons, "+" + FinancialUtil.formatWithThousandsSeparator(stopProfit) + unit, times, times == mStopProfitTimes);
            }
            mMarginText.setText(getString(R.string.pay_margin,
                    FinancialUtil.formatWithThousandsSeparator(trader.getCashFund() * mCount) + unit));
        } else {
            mMarginText.setText(getString(R.string.pay_margin, "— —"));
        }
        updateCoupon();
        // Redraws the stop prices with the last known buy price, because the count or plan may
        // have changed.
        updateStopPriceText(mBuyPrice);
    }

    private void addButton(LinearLayout group, String text, int value, boolean checked) {
        // Weight 1 with width 0 makes all buttons in a row share its width equally. The row id in
        // the tag is what onClick uses to tell the rows apart.
        Button button = new Button(getActivity());
        button.setText(text);
        button.setTag(new Object[]{group.getId(), value});
        button.setSelected(checked);
        button.setBackgroundResource(R.drawable.gold_trade_count_selector);
        button.setTextColor(Color.WHITE);
        button.setEnabled(!mReadOnly);
        button.setOnClickListener(this);
        group.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
