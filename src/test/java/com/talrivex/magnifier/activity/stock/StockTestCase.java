package com.talrivex.magnifier.activity.stock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.LaunchActivity;
import com.talrivex.magnifier.activity.StockHallActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.db.SearchHistoryDB;
import com.talrivex.magnifier.h5.QuoteTestCase;
import com.talrivex.magnifier.utils.Util;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.BackendServer;
import server.User;

/** The stock screens from the program's start: the hall tab's stock row opens the stock hall. */
public abstract class StockTestCase extends QuoteTestCase {

    protected static final String PHONE = "13800138000";

    private BackendServer hotStocksServer;

    /**
     * The hot stocks' address is taken once, from the host of its first use (ApiConfig.ApiURL):
     * when that was another test's server, one more server answers there.
     */
    protected void serveHotStocksHere() throws Exception {
        // The hot stocks' URL is fixed at its first use. Only its port is compared with this
        // test's server.
        int port = java.net.URI.create(ApiConfig.ApiURL.HOT_RECOMMEND_STOCKS).getPort();
        if (port != server.getPort()) {
            // Answers on the port the URL kept, for as long as this test runs.
            hotStocksServer = new BackendServer(port);
            hotStocksServer.start();
        }
    }

    @After
    public void stopHotStocksServer() throws Exception {
        if (hotStocksServer != null) {
            hotStocksServer.stop();
        }
        // the search history's database outlives the test in this JVM: the next test opens its own
        java.lang.reflect.Field instance = SearchHistoryDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((SearchHistoryDB) instance.get(null)).close();
            // Cleared so that the next test's first use opens a new database.
            instance.set(null, null);
        }
    }

    /** A registered user with money and score, logged in. */
    protected User logInWithMoney(double balance, double score) throws Exception {
        // The server stores the MD5 of the password. logIn takes it in plain text.
        User user = server.addUser(PHONE, Util.MD5("secret1"));
        user.balance = java.math.BigDecimal.valueOf(balance);
        user.score = java.math.BigDecimal.valueOf(score);
        assertTrue(logIn(PHONE, "secret1"));
        return user;
    }

    /** Launcher, splash, main screen, then the hall tab's stock row: the stock hall. */
    protected StockHallActivity openStockHall() throws Exception {
        // Launcher, then splash; the 3 s wait lets the splash pass on to the main screen.
        open(LaunchActivity.class);
        next();
        waitFor(Duration.ofSeconds(3));
        Activity main = next();
        View row = main.findViewById(R.id.hall_stock_row);
        // The row can only be clicked once the hall tab shows it.
        await(() -> row.isShown());
        row.performClick();
        return next();
    }

    /** The app's clock ticks, while the answers it asked for arrive, until the condition holds (at most 10 s). */
    protected void tickUntil(Activity screen, Callable<Boolean> condition) throws Exception {
        // Deadline of 10 s. The condition is checked before each tick, so no tick is sent if it
        // already holds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The app's once-a-second update, marked as a stock refresh.
            screen.sendBroadcast(new Intent("com.action.update_per_second").putExtra("is_stock_refresh", true));
            // One second of the app's clock per tick. The real sleep gives answers from other
            // threads time to arrive.
            waitFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
    }

    /** Clicks the view of the screen and opens the screen it starts (after a server's answer if any). */
    protected <T extends Activity> T click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return awaitNext();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * A null view gives "" instead of throwing. The id must name a TextView.
     */
    protected static String text(View view, int id) {
        return view == null ? "" : ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks the view of the dialog on screen that shows the text. */
    protected static void clickDialog(String text) {
        // Only the latest dialog is searched.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Depth first, in child order. A match whose performClick returns false (no click listener)
     * does not stop the search.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Hands the result a screen finished with to the screen that started it, as the system does. */
    protected void deliverResult(Activity from, Activity to) {
        // The request intent handed back is the finished screen's own intent.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
