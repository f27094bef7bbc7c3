/*
 * Opens the main screen on the hall and reads the visible texts of each product row. A held
 * position adds a mark to the row, and the row's last text is its market state. Tapping the 沪金 row
 * opens its trading screen with a live price. The first child of the list holds the holiday game
 * entry, and tapping it starts the game screen.
 */
package com.talrivex.magnifier.activity.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.simulation.HolidayGameActivity;

import org.junit.Test;

import java.util.List;

/**
 * The hall tab: the cash products with their market state and position marks; a row opens its trading screen,
 * the holiday game's row the game.
 */
public class HallTest extends FuturesTestCase {

    @Test
    public void listsTheCashProductsAndOpensOneWithLiveQuotes() throws Exception {
        logInUser();
        // An open position in au1712 gives the 沪金 row its 持仓 mark.
        server.getFuturesApi().hold(user, "au1712", 1, 0, 281.35, 1, 500, 1000);
        server.getFuturesApi().setMarketOpen(2, false);

        MainActivity main = openHall("沪金");
        ListView list = main.findViewById(R.id.listView);
        // Waits for the position mark before the market-state texts of the rows are read.
        await(() -> row(list, "沪金").contains("持仓"));
        assertEquals("交易中", row(list, "沪金").get(row(list, "沪金").size() - 1));
        assertEquals("休市", row(list, "美原油").get(row(list, "美原油").size() - 1));
        assertFalse(row(list, "美原油").contains("持仓"));
        assertTrue(visibleTexts(list).contains("股票"));

        GoldHoldingActivity trading = openProduct(main, "沪金");
        assertTrue(visibleTexts(trading.findViewById(R.id.title_bar)).contains("沪金 au1712"));
        double first = Double.parseDouble(text(trading, R.id.tv_last_price));
        // The delta of 2 allows for the live feed having moved away from the held price of 281.35.
        assertEquals(281.35, first, 2);
    }

    @Test
    public void theHolidayGameRowOpensTheGame() throws Exception {
        // No user logs in here, and the hall still shows its rows.
        ListView list = openHall("沪金").findViewById(R.id.listView);
        // The header is the first child of the list; the game entry is one of its children.
        ViewGroup header = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < header.getChildCount(); i++) {
            if (visibleTexts(header.getChildAt(i)).contains("节日游戏")) {
                header.getChildAt(i).performClick();
            }
        }
        assertEquals(HolidayGameActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    /**
     * Scans only the rows on screen, not the adapter, and gives an empty list when no row shows
     * the name.
     */
    private static List<String> row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = visibleTexts(list.getChildAt(i));
            if (texts.contains(name)) {
                return texts;
            }
        }
        return List.of();
    }
}
