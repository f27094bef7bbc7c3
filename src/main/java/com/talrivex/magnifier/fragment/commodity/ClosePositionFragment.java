/*
 * A pay-config screen changed for closing a position. newInstance copies the product, orientation
 * and quote data out of a caller's bundle and adds the trade-type sign. Once the parent builds the
 * view, this class relabels the limit price and fee fields, shows the fee tip and hides the
 * stop-profit, stop-loss, earnest-funds and pay-amount sections. It also derives the allowed
 * quantity from the opposite side's maximum.
 */
package com.talrivex.magnifier.fragment.commodity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityInfo;

public class ClosePositionFragment extends CommodityPayConfigFragment {

    /**
     * The bundle must carry "product", "ORIENTATION" and "QUOTA_DATA"; a missing ORIENTATION is
     * stored as 0.
     */
    public static ClosePositionFragment newInstance(Bundle bundle, int sign) {
        ClosePositionFragment fragment = new ClosePositionFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_TRADE_TYPE", sign);
        args.putSerializable("product", bundle.getSerializable("product"));
        args.putInt("ORIENTATION", bundle.getInt("ORIENTATION"));
        args.putSerializable("QUOTA_DATA", bundle.getSerializable("QUOTA_DATA"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // These views are changed after the parent's own setup, so they override whatever the
        // parent set.
        super.onViewCreated(view, savedInstanceState);
        TextView limitPriceLabel = (TextView) view.findViewById(R.id.tv_limit_price);
        limitPriceLabel.setText(R.string.limit_price_sell);
        view.findViewById(R.id.stop_profit_container).setVisibility(View.GONE);
        view.findViewById(R.id.stop_loss_container).setVisibility(View.GONE);
        view.findViewById(R.id.earnest_funds_container).setVisibility(View.GONE);
        TextView tradeFeeLabel = (TextView) view.findViewById(R.id.tv_trade_fee_label);
        tradeFeeLabel.setText(R.string.refer_fee);
        view.findViewById(R.id.tv_trade_fee_tip).setVisibility(View.VISIBLE);
        view.findViewById(R.id.pay_amount_container).setVisibility(View.GONE);
    }

    @Override
    protected int getAllowBuyCountByOrientation(CommodityInfo commodityInfo) {
        // Closing a position trades in the opposite direction
        return mTradeOrientation == 0 ? commodityInfo.getMaxSellQuality()
                                      : mTradeOrientation == 1 ? commodityInfo.getMaxBuyQuality()
                                                               : 0;
    }
}
