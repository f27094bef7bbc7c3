/*
 * Exercises the stock search screen against the test server. The first test covers the hot list
 * for an empty box, matching by code, name and pinyin letters, hiding ST stocks, starring a result
 * and the search history. The second stars a stock while logged out, follows the login prompt, and
 * checks that a star placed after login lands in that user's favourites. The helper codes reads
 * the result codes, and search waits until a given code heads the list.
 */
package com.talrivex.magnifier.activity.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.StockMainActivity;
import com.talrivex.magnifier.activity.StockSearchActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.utils.Util;
import com.wellebex.quote.model.Stock;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.User;

public class SearchTest extends StockTestCase {

    /**
     * Reads every row's code in adapter order; each row must be a quote-library Stock.
     */
    private static List<String> codes(ListView list) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            codes.add(((Stock) list.getItemAtPosition(i)).getStockCode());
        }
        return codes;
    }

    private void search(StockSearchActivity search, ListView results, String text, String firstCode) throws Exception {
        ((EditText) search.findViewById(R.id.stockSearch_et)).setText(text);
        // Waiting for the expected first code, rather than for any result, keeps the previous
        // query's rows from passing the check before the new query is answered.
        await(() -> codes(results).size() > 0 && codes(results).get(0).equals(firstCode));
    }

    /** Hot stocks for an empty box, search by code, name (as pinyin initials) and letters, ST hidden, the star, a row, the history. */
    @Test
    public void stocksAreFoundStarredAndOpened() throws Exception {
        User user = logInWithMoney(0, 0);
        // Called before the search screen opens, because an empty box asks for the hot stocks at
        // once.
        serveHotStocksHere();
        StockSearchActivity search = click(openStockHall(), R.id.iv_search);
        ListView results = (ListView) search.findViewById(R.id.stockShow_lv);
        await(() -> codes(results).size() == 6);
        assertEquals("以下为今日热门股票", text(search, R.id.tv_list_tip));
        // The hot list keeps the order the server gives.
        assertEquals(List.of("600000", "600036", "600519", "601318", "000001", "000651"), codes(results));

        search(search, results, "600036", "600036");
        search(search, results, "招商", "600036");
        search(search, results, "gzmt", "600519");
        // the one stock of 60040 is *ST海润: ST stocks are not shown
        ((EditText) search.findViewById(R.id.stockSearch_et)).setText("60040");
        await(() -> codes(results).isEmpty());
        // Searching again brings back a result row for the star and the click below.
        search(search, results, "gzmt", "600519");

        ((ToggleButton) results.getChildAt(0).findViewById(R.id.tb_star)).setChecked(true);
        await(() -> server.stockApi.favourites(user).contains("600519"));
        // Opening a result is what puts it in the history checked further down.
        results.performItemClick(results.getChildAt(0), 0, 0);
        StockMainActivity stock = next();
        await(() -> text(stock, R.id.tv_stock_information_name).contains("贵州茅台"));

        // an empty box now shows the last searches, until they are cleared
        ((EditText) search.findViewById(R.id.stockSearch_et)).setText("");
        await(() -> text(search, R.id.tv_list_tip).equals("最近搜索记录：") && codes(results).equals(List.of("600519")));
        // Clearing the history brings the empty box back to the hot list and its tip.
        search.findViewById(R.id.btClearSearch).performClick();
        await(() -> text(search, R.id.tv_list_tip).equals("以下为今日热门股票"));
    }

    /** Browsing logged out, then logging in from the star's prompt: the stocks starred next are the user's. */
    @Test
    public void aUserWhoLogsInFromTheStarKeepsTheStocksHeStars() throws Exception {
        // Registered but not logged in, so the first star brings up the login prompt.
        User user = server.addUser(PHONE, Util.MD5("secret1"));
        serveHotStocksHere();
        StockSearchActivity search = click(openStockHall(), R.id.iv_search);
        ListView results = (ListView) search.findViewById(R.id.stockShow_lv);
        await(() -> codes(results).size() == 6);
        ToggleButton star = (ToggleButton) results.getChildAt(0).findViewById(R.id.tb_star);
        star.setChecked(true);
        // The prompt's button starts the login screen; the test only checks the started intent and
        // logs in through logIn instead.
        clickDialog("登录");
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logIn(PHONE, "secret1"));

        // The same toggle, on the search screen that is still open, is checked again now that a
        // user is logged in, and this time the favourite reaches the server.
        star.setChecked(true);
        await(() -> server.stockApi.favourites(user).contains("600000"));
        assertTrue(UserInfoManager.getInstance().isLogin());
    }
}
