/*
 * Tests the watchlist tab of my stocks. It lists the user's favourites with price and change,
 * shows a halted one, deletes by long press, and opens a stock or an index. Other tests cover new
 * quotes taken on clock ticks and the reload on pull-down. openWatchlistOfTwo prepares two
 * favourites and waits until both are listed. row renders a row afresh from the adapter and
 * returns its visible texts, so checks don't depend on which rows are laid out.
 */
package com.talrivex.magnifier.activity.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.StockHoldingActivity;
import com.talrivex.magnifier.activity.StockMainActivity;
import com.talrivex.magnifier.activity.StockMarketExchangeActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import server.User;

public class WatchlistTest extends StockTestCase {

    private static List<String> row(ListView list, int i) {
        // A null convertView makes the adapter build a new view from its current data, even for
        // rows that are not on screen.
        return visibleTexts(list.getAdapter().getView(i, null, list));
    }

    /** My stocks, the watchlist tab: favourites with price and %, 停牌, delete by long press, a row, an index. */
    @Test
    public void favouritesAreListedDeletedAndOpened() throws Exception {
        User user = logInWithMoney(0, 0);
        // Favourites are listed in the order added: 600519, 000002, then 600000.
        server.stockApi.favour(user, "600519");
        server.stockApi.favour(user, "000002");
        server.stockApi.favour(user, "600000");
        StockHoldingActivity holdings = click(openStockHall(), R.id.btn_my_stocks);
        ((ViewGroup) holdings.findViewById(R.id.tab_switcher)).getChildAt(1).performClick();
        ListView list = (ListView) holdings.findViewById(R.id.lv);
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("贵州茅台", row(list, 0).get(0));
        // A row's fourth visible text is its change, ending in %.
        assertTrue(row(list, 0).get(3).endsWith("%"));
        // Row 1 is 000002, which is halted on the test server.
        assertTrue(row(list, 1).contains("停牌"));

        // The long-click listener is called directly at position 2, the last favourite, and the
        // confirm dialog then removes it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        clickDialog("确定");
        await(() -> list.getAdapter().getCount() == 2);
        // The server keeps the remaining favourites in their order.
        assertEquals(List.of("600519", "000002"), server.stockApi.favourites(user));

        list.performItemClick(null, 0, 0);
        StockMainActivity stock = next();
        assertEquals("600519", stock.getIntent().getStringExtra("stock_code"));
        ((View) list.getParent()).findViewById(R.id.ll_sh_stock).performClick();
        StockMarketExchangeActivity index = next();
        assertEquals("1A0001", index.getIntent().getStringExtra("stock_code"));
    }

    /** The watchlist's rows take the quotes that come in on the clock's ticks. */
    @Test
    public void favouritesTakeTheNewQuotes() throws Exception {
        StockHoldingActivity holdings = openWatchlistOfTwo();
        ListView list = (ListView) holdings.findViewById(R.id.lv);
        // A snapshot of the first row, compared after each tick until a new quote changes it.
        List<String> first = row(list, 0);
        // tickUntil sends the clock's broadcast once per round and gives up after 10 seconds.
        tickUntil(holdings, () -> !row(list, 0).equals(first));
        assertEquals("贵州茅台", row(list, 0).get(0));
    }

    /** Pulled down, the watchlist lists its favourites again; a row tapped meanwhile does not crash it. */
    @Test
    public void pullingDownListsTheFavouritesAgainAndATapMeanwhileDoesNotCrash() throws Exception {
        StockHoldingActivity holdings = openWatchlistOfTwo();
        ListView list = (ListView) holdings.findViewById(R.id.lv);
        // Half the first row's height puts the tap inside that row.
        float y = list.getChildAt(0).getHeight() / 2f;

        ((PullToRefreshScrollView) holdings.findViewById(R.id.ptrSV)).pullAndRelease(Mode.PULL_FROM_START);
        // A quick tap on the first row lays the list out at once.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Releasing 50 ms after the press keeps the touch a tap, not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, y, 0));
        // The reload must end with the same two favourites, despite the tap during it.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("贵州茅台", row(list, 0).get(0));
    }

    /** 我的股票 on its watchlist tab, for a user who favours 600519 and 600036, once both are listed. */
    private StockHoldingActivity openWatchlistOfTwo() throws Exception {
        User user = logInWithMoney(0, 0);
        server.stockApi.favour(user, "600519");
        server.stockApi.favour(user, "600036");
        StockHoldingActivity holdings = click(openStockHall(), R.id.btn_my_stocks);
        ((ViewGroup) holdings.findViewById(R.id.tab_switcher)).getChildAt(1).performClick();
        await(() -> ((ListView) holdings.findViewById(R.id.lv)).getAdapter().getCount() == 2);
        return holdings;
    }
}
