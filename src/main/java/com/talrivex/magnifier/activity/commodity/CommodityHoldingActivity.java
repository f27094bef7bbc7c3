/*
 * Commodity version of the gold holding screen. It keeps GoldHoldingActivity's flow but supplies a
 * buy page at index 0 and a holding page at index 1. It empties the market-information,
 * holding-time and new-user-guide hooks, and it also requires a commodity account on top of the
 * parent's account check. As the holding page's Callback, it passes fund, profit and sell-out
 * events from the holding page to the buy page, and passes the account-activation and quick-close
 * actions to the page that handles them.
 */
package com.talrivex.magnifier.activity.commodity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.fragment.commodity.CommodityBuyFragment;
import com.talrivex.magnifier.fragment.commodity.CommodityHoldingFragment;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CommodityHoldingActivity extends GoldHoldingActivity implements CommodityHoldingFragment.Callback {

    public static final String KEY_HAS_HOLDINGS = "hasHoldings";

    /**
     * The product is put under "product" and the flag under KEY_HAS_HOLDINGS.
     */
    public static void enter(Activity activity, Product product, boolean hasHoldings) {
        Intent intent = new Intent(activity, CommodityHoldingActivity.class);
        intent.putExtra("product", product);
        intent.putExtra(KEY_HAS_HOLDINGS, hasHoldings);
        activity.startActivity(intent);
    }

    @Override
    protected void requestMarketInformation() {

    }

    @Override
    protected void requestHoldingTime() {

    }

    @Override
    protected void showNewUserGuide() {

    }

    @Override
    protected void onEndOfSchedule() {
        // Indexes 0 and 1 follow the order in createFragments; each page is skipped while
        // getFragment returns null.
        CommodityBuyFragment commodityBuyFragment = (CommodityBuyFragment) getFragment(0);
        if (commodityBuyFragment != null) {
            commodityBuyFragment.onEndOfSchedule();
        }

        CommodityHoldingFragment commodityHoldingFragment = (CommodityHoldingFragment) getFragment(1);
        if (commodityHoldingFragment != null) {
            commodityHoldingFragment.onEndOfSchedule();
        }
    }

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(CommodityBuyFragment.newInstance(mProduct));
        fragments.add(CommodityHoldingFragment.newInstance(mProduct));
        return fragments;
    }

    @Override
    public boolean isAvailableAccountActive() {
        // Both the parent's check and a stored, non-empty commodity user are required.
        return super.isAvailableAccountActive() && isCommodityUserLogin();
    }

    private boolean isCommodityUserLogin() {
        String secret = UserInfoManager.getInstance().getUserSecret();
        CommodityUser user = CommodityUser.getUser(secret);
        return user != null && !user.isEmpty();
    }

    @Override
    protected void openOrderListPage() {
        // A user who is not logged in gets the login dialog, and one without an active account
        // gets the no-account prompt. Otherwise the order list opens at its first tab.
        if (isUserLogin()) {
            if (isAvailableAccountActive()) {
                CommodityOrdersActivity.enter(this, mProduct);
            } else {
                showNoAvailableAccount();
            }
        } else {
            showLoginDialog();
        }
    }

    @Override
    public void onAvailableFundFetched(double availableMoney) {
        Log.d("CommodityHoldingActivity", "onAvailableFundFetched: " + availableMoney);
        CommodityBuyFragment commodityBuyFragment = (CommodityBuyFragment) getFragment(0);
        if (commodityBuyFragment != null) {
            // new BigDecimal(double) keeps the exact binary value of the double, so 0.1 becomes
            // 0.1000000000000000055511151231257827….
            commodityBuyFragment.updateBalance(new BigDecimal(availableMoney));
        }
    }

    @Override
    public void onPositionsSellOut() {
        Log.d("CommodityHoldingActivity", "onPositionsSellOut: ");
        CommodityBuyFragment commodityBuyFragment = (CommodityBuyFragment) getFragment(0);
        if (commodityBuyFragment != null) {
            commodityBuyFragment.showBalanceView();
        }
    }

    @Override
    public void onProfitChanged(double profit) {
        Log.d("CommodityHoldingActivity", "onProfitChanged: " + profit);
        CommodityBuyFragment commodityBuyFragment = (CommodityBuyFragment) getFragment(0);
        if (commodityBuyFragment != null) {
            // The buy page is switched to its holding view before the profit is shown;
            // onPositionsSellOut switches it back to the balance view.
            commodityBuyFragment.showHoldingView();
            commodityBuyFragment.updateProfitView(new BigDecimal(profit));
        }
    }

    @Override
    public void closePositionsQuickly() {
        CommodityHoldingFragment holdingFragment = (CommodityHoldingFragment) getFragment(1);
        if (holdingFragment != null) {
            // Quick close is carried out by the holding page at index 1.
            holdingFragment.performLightningClosePosition();
        }
    }

    @Override
    public void performActivateAccountButtonClick() {
        CommodityBuyFragment commodityBuyFragment = (CommodityBuyFragment) getFragment(0);
        if (commodityBuyFragment != null) {
            // Passes the click to the buy page at index 0.
            commodityBuyFragment.performActivateAccountButtonClick();
        }
    }
}
