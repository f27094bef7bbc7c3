package com.talrivex.magnifier.activity.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.fragment.features.GoldBuyFragment;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.utils.Util;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import server.User;

/** Futures screens: a logged-in user with money and score, the hall, a product's trading screen. */
public abstract class FuturesTestCase extends BackendTestCase {

    protected static final String PHONE = "13812345678";

    protected User user;

    @After
    public void stopQuotes() {
        NettyClient.getInstance().stop();
    }

    /** A user with 100,000 yuan and 100,000 score, logged in. */
    protected User logInUser() throws Exception {
        user = server.addUser(PHONE, Util.MD5("secret1"));
        user.balance = new BigDecimal("100000");
        user.score = new BigDecimal("100000");
        user.scoreOpened = true;
        assertTrue(logIn(PHONE, "secret1"));
        return user;
    }

    /** The main screen, on the hall tab, once the hall shows the product. */
    protected MainActivity openHall(String productName) throws Exception {
        MainActivity main = open(MainActivity.class);
        View screen = main.getWindow().getDecorView();
        await(() -> visibleTexts(screen).contains(productName));
        return main;
    }

    /** From the hall, the trading screen of the product, once its live price shows. */
    protected GoldHoldingActivity openProduct(MainActivity main, String productName) throws Exception {
        ListView list = main.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(productName)) {
                list.performItemClick(list.getChildAt(i), i, i);
                break;
            }
        }
        GoldHoldingActivity trading = awaitNext();
        assertEquals(GoldHoldingActivity.class, trading.getClass());
        TextView price = trading.findViewById(R.id.tv_last_price);
        await(() -> !price.getText().toString().equals("— —"));
        awaitMarketStatus(trading);
        return trading;
    }

    /** The buy page asks the market status too before it lets a buy through: waits for its answer. */
    protected void awaitMarketStatus(GoldHoldingActivity trading) throws Exception {
        Field status = GoldBuyFragment.class.getDeclaredField("mFuturesStatus");
        status.setAccessible(true);
        await(() -> status.get(trading.getFragment(GoldHoldingActivity.TAB_BUY)) != null);
    }

    /** Taps the button of the dialog on screen that reads text. */
    protected static void clickDialog(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isClickable()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
