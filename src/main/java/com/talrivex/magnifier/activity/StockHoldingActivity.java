/*
 * Hosts two pages in a ViewPager, holdings first and favourites second. A two-part TabSwitcher is
 * kept in step with the pager in both directions: swiping moves the switcher, and tapping the
 * switcher moves the pager. mCurrentTabIndex records the page on screen, and both paths compare
 * against it so each acts only on a real change. The holdings page sets the screen background
 * through the Callback methods. The chosen drawable is kept in resid so it is restored when the
 * user returns to the left tab. A search result carrying the expected request and result codes
 * makes the favourites page refresh.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.MainFragmentPagerAdapter;
import com.talrivex.magnifier.fragment.FavStockFragment;
import com.talrivex.magnifier.fragment.StockHoldingFragment;
import com.talrivex.magnifier.widget.TabSwitcher;

import java.util.ArrayList;
import java.util.List;

public class StockHoldingActivity extends BaseActivity implements TabSwitcher.OnTabSwitchListener, View.OnClickListener, StockHoldingFragment.Callback {
    /** 当前展示的fragment下标 */
    private int mCurrentTabIndex;
    /** 持仓股票 */
    private static final int HOLDING_STOCKS = 0;
    /** 自选股票 */
    private static final int HOLDING_OPTIONAL = 1;

    private LinearLayout mStockHoldingBg;
    private TabSwitcher mTabSwitcher;
    private ViewPager mViewPager;
    private MainFragmentPagerAdapter mPagerAdapter;
    /** 更改activity的背景资源id */
    private int resid = R.drawable.background_05;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_holding);
        initViews();
    }

    /**
     * init view
     */
    private void initViews() {
        mCurrentTabIndex = 0;

        mStockHoldingBg = (LinearLayout) findViewById(R.id.stock_holding_background);
        mTabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
        mViewPager = (ViewPager) findViewById(R.id.stock_viewpager);

        // The order of this list fixes the page indexes: 0 is holdings and 1 is favourites.
        // HOLDING_STOCKS, HOLDING_OPTIONAL and the getFragment(1) lookup in onActivityResult all
        // rely on this order.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new StockHoldingFragment());
        fragments.add(new FavStockFragment());

        mPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        // With only two pages, a limit of 1 keeps the neighbouring page created while the other
        // one is shown.
        mViewPager.setOffscreenPageLimit(1);
        // Reads back the pager's actual current page rather than keeping the 0 set above.
        mCurrentTabIndex = mViewPager.getCurrentItem();

        mTabSwitcher.setOnTabSwitchListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Reselecting the page already on screen does nothing, so the switcher and background
            // are not touched twice.
            if (position != mCurrentTabIndex) {
                if (position == 0) {
                    mTabSwitcher.switchPart(TabSwitcher.Part.Left);
                    // Goes through changeActivityBackground so the stored resid is reapplied. That
                    // method paints only when the switcher reports Left, which the line above has
                    // just switched to.
                    changeActivityBackground(resid);
                } else if (position == 1) {
                    mTabSwitcher.switchPart(TabSwitcher.Part.Right);
                            mStockHoldingBg.setBackgroundResource(R.drawable.background_05);
                }
                mCurrentTabIndex = position;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onTabSwitch(TabSwitcher view, TabSwitcher.Part checkedPart) {
        // Moves the pager only when the tapped part differs from the current page. The pager's
        // onPageSelected then updates mCurrentTabIndex and the background.
        if (checkedPart == TabSwitcher.Part.Left && mCurrentTabIndex != HOLDING_STOCKS) {
            mViewPager.setCurrentItem(HOLDING_STOCKS);
        } else if (checkedPart == TabSwitcher.Part.Right && mCurrentTabIndex != HOLDING_OPTIONAL) {
            mViewPager.setCurrentItem(HOLDING_OPTIONAL);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_search:
            StockSearchActivity.enter(this);
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair of request code 1805 and result code 1806 triggers a refresh. Any other
        // result is ignored here.
        if (requestCode == 1805 && resultCode == 1806) {
            if (mPagerAdapter != null) {
                // Class.cast passes a null through unchanged and throws if index 1 holds another
                // type. The null check covers a favourites page that the adapter does not return.
                FavStockFragment fragment = FavStockFragment.class.cast(mPagerAdapter.getFragment(1));
                if (fragment != null)
                    fragment.refresh();
            }
        }
    }


    /***
     * 改变activity的背景布局
     * 
     * @param tResId，资源id 变更背景的切换
     */
    @Override
    public void changeActivityBackground(int tResId) {
        // The drawable is stored even while favourites is showing, so it appears on the next
        // return to the left tab.
        resid = tResId;
        if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Left)
            mStockHoldingBg.setBackgroundResource(resid);
    }

    @Override
    public void goToFollowBuyPage() {
        // Closes this screen with RESULT_STOCK_PAGE and the follow-buy page marker under
        // "activity", for the caller to act on.
        Intent intent = new Intent();
        intent.putExtra("activity", StockHallActivity.PAGE_FOLLOW_BUY);
        setResult(StockHallActivity.RESULT_STOCK_PAGE, intent);
        finish();
    }
}
