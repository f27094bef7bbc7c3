/*
 * Opens the pay-config screen in stop-price mode: the factory fixes the trade type at 1 and copies
 * the product, orientation, count and quota data from the caller's arguments. On view creation the
 * limit-price, earnest-funds, trade-fee and pay-amount sections are hidden, and the allowed count
 * is shown from the passed COUNT.
 */
package com.talrivex.magnifier.fragment.commodity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.talrivex.magnifier.R;

public class SetStopPriceFragment extends CommodityPayConfigFragment {
    /**
     * Only these keys are copied from args; a missing ORIENTATION or COUNT becomes 0 through
     * Bundle.getInt's default, and a missing product or quota becomes null.
     */
    public static SetStopPriceFragment newInstance(Bundle args) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TRADE_TYPE", 1);
        bundle.putSerializable("product", args.getSerializable("product"));
        bundle.putInt("ORIENTATION", args.getInt("ORIENTATION"));
        bundle.putInt("COUNT", args.getInt("COUNT"));
        bundle.putSerializable("QUOTA_DATA", args.getSerializable("QUOTA_DATA"));
        SetStopPriceFragment fragment = new SetStopPriceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private int mTradeCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTradeCount = getArguments().getInt("COUNT");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.limit_price_container).setVisibility(View.GONE);
        // The count read in onCreate is shown through the parent's updateAllowTradeCountText.
        updateAllowTradeCountText(mTradeCount);
        view.findViewById(R.id.earnest_funds_container).setVisibility(View.GONE);
        view.findViewById(R.id.trade_fee_container).setVisibility(View.GONE);
        view.findViewById(R.id.pay_amount_container).setVisibility(View.GONE);

    }

    @Override
    protected String formatTradeCount(int count) {
        return "可设置" + mAllowTradeCount + "手";
    }
}
