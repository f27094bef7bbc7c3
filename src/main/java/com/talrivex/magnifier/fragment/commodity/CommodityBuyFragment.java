/*
 * Reuses the gold buy screen for commodities, hiding the lightning button and the market
 * information. A purchase opens the commodity pay screen for the current product, quote data and
 * position direction, in place of the parent's buy handling.
 */
package com.talrivex.magnifier.fragment.commodity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.commodity.CommodityHoldingActivity;
import com.talrivex.magnifier.activity.commodity.CommodityPayActivity;
import com.talrivex.magnifier.fragment.features.GoldBuyFragment;
import com.talrivex.magnifier.model.newmodel.Product;

public class CommodityBuyFragment extends GoldBuyFragment implements View.OnClickListener {
    public  static CommodityBuyFragment newInstance(Product product) {
        CommodityBuyFragment fragment = new CommodityBuyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set only when the host is a CommodityHoldingActivity; otherwise it stays null and is still
     * passed on by buyFutures.
     */
    private CommodityHoldingActivity          mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof CommodityHoldingActivity) {
            mActivity = (CommodityHoldingActivity) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getView().findViewById(R.id.btn_lightning).setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the market information's space in the layout.
        getView().findViewById(R.id.tv_market_information).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void buyFutures() {
        // The quote data and the long/short flag are inherited state, passed to the pay screen as
        // they are when the user buys.
        CommodityPayActivity.start(mActivity, mProduct, mFuturesQuotaData, mIsLongPosition);
    }
}
