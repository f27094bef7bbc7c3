package com.talrivex.magnifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.adapter.MainFragmentPagerAdapter;
import com.talrivex.magnifier.fragment.AccountFragment;
import com.talrivex.magnifier.fragment.HallFragment;
import com.talrivex.magnifier.fragment.InformationFragment;
import com.talrivex.magnifier.view.ScrollableViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：底部四个标签，0 大厅、1 资讯、2 发现、3 账户。
 * Extras, taken in onCreate and in onNewIntent (the manifest makes this screen singleTask, so
 * callers that start it again reach the running one): "position" opens that tab,
 * "REGISTER_SUCCESS" (the server's message) tells of a registration, "RESET_PASSWORD_SUCCESS"
 * (true) asks to log in with the new password.
 */
public class MainActivity extends BaseActivity {

    private static final int TAB_HALL = 0;
    private static final int TAB_INFORMATION = 1;
    private static final int TAB_FOUND = 2;
    private static final int TAB_ACCOUNT = 3;

    /**
     * The tab buttons of activity_main, by tab index.
     */
    private static final int[] TAB_BUTTON_IDS = {R.id.main_tab_hall, R.id.main_tab_information,
            R.id.main_tab_found, R.id.main_tab_account};

    public interface OnMainPageChangeListener {
        void pageChange(int index);
    }

    private ScrollableViewPager mViewPager;
    private RadioGroup mTabGroup;
    /**
     * The tab index of each page: only the tabs whose fragment is added have a page.
     */
    private final List<Integer> mPageTabs = new ArrayList<>();
    private final SparseArray<OnMainPageChangeListener> mPageChangeListeners = new SparseArray<>();

    public static void enter(Context context, int position) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_main);
        handleExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
    }

    /**
     * The tabs in tab order; a tab joins with one line here.
     */
    private List<Fragment> createTabs() {
        List<Fragment> fragments = new ArrayList<>();
        addTab(fragments, TAB_HALL, new HallFragment());
        addTab(fragments, TAB_INFORMATION, new InformationFragment());
        addTab(fragments, TAB_ACCOUNT, new AccountFragment());
        return fragments;
    }

    private void addTab(List<Fragment> fragments, int tab, Fragment fragment) {
        fragments.add(fragment);
        mPageTabs.add(tab);
        findViewById(TAB_BUTTON_IDS[tab]).setVisibility(View.VISIBLE);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        mViewPager = (ScrollableViewPager) findViewById(R.id.atv_main_ViewPager_pager);
        mTabGroup = (RadioGroup) findViewById(R.id.main_tabs);

        List<Fragment> fragments = createTabs();
        mViewPager.setScrollable(false);
        // Every tab is created at once, so each registers its page-change listener before the
        // first switch.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int tab = mPageTabs.get(position);
                mTabGroup.check(TAB_BUTTON_IDS[tab]);
                OnMainPageChangeListener listener = mPageChangeListeners.get(tab);
                if (listener != null) {
                    listener.pageChange(tab);
                }
            }
        });
        mTabGroup.check(TAB_BUTTON_IDS[mPageTabs.get(0)]);
        mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int tab = 0; tab < TAB_BUTTON_IDS.length; tab++) {
                    if (TAB_BUTTON_IDS[tab] == checkedId) {
                        selectTab(tab);
                    }
                }
            }
        });
    }

    /**
     * Registers the listener told when the tab of that index is selected.
     */
    public void addMainPageChangeListener(int index, OnMainPageChangeListener listener) {
        mPageChangeListeners.put(index, listener);
    }

    /**
     * Shows the tab; a tab that is not in the build opens the first one.
     */
    private void selectTab(int tab) {
        int page = mPageTabs.indexOf(tab);
        mViewPager.setCurrentItem(page < 0 ? 0 : page, false);
    }

    private void handleExtras(Intent intent) {
        if (intent.hasExtra("position")) {
            selectTab(intent.getIntExtra("position", TAB_HALL));
        }
        String registerMessage = intent.getStringExtra("REGISTER_SUCCESS");
        if (registerMessage != null) {
            showAlertDialog(TextUtils.isEmpty(registerMessage) ? getString(R.string.register_success_message) : registerMessage);
        }
        if (intent.getBooleanExtra("RESET_PASSWORD_SUCCESS", false)) {
            LoginActivity.enter(this);
        }
        // Told once: a screen recreated from this intent does not tell again.
        intent.removeExtra("REGISTER_SUCCESS");
        intent.removeExtra("RESET_PASSWORD_SUCCESS");
    }
}
