/*
 * Robolectric tests of the stock search history kept behind a content provider. The helper search
 * builds a Stock, turns it into ContentValues through StockSearchHistoryTable, ties the row to a
 * user and inserts it through the application's ContentResolver. The helper history reads rows
 * back through StockSearchHistoryObserver. The tests check the row URI each insert returns,
 * filtering by user, newest-first order capped at ten rows and deletion by user, and that a path
 * the provider does not serve gets null or zero answers.
 */
package com.talrivex.magnifier.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.wellebex.quote.model.Stock;

@RunWith(RobolectricTestRunner.class)
public class StockSearchHistoryTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri search(String code, String name, String userSecret) {
        Stock stock = new Stock();
        stock.setStockCode(code);
        stock.setStockName(name);
        stock.setStockLetter("X");
        stock.setCodeType("SZ");
        stock.setPreClosePrice(10.5);
        ContentValues cv = StockSearchHistoryTable.getContentValues(stock);
        // The user column is added on top of the table's values, so each row belongs to the user
        // the test names.
        cv.put(StockSearchHistoryTable.Columns.USER_SECRET, userSecret);
        return resolver.insert(StockSearchHistoryTable.URI, cv);
    }

    private Cursor history(String userSecret) {
        // The observer is built only to reach getUserHistory; its constructor takes a Handler on
        // the main looper.
        StockSearchHistoryObserver observer = new StockSearchHistoryObserver(
                RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), userSecret);
        return observer.getUserHistory(RuntimeEnvironment.getApplication(), userSecret);
    }

    /**
     * Reads the row count and then closes the cursor, so a one-line assertion leaves no cursor
     * open.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void searchesAreReadBackPerUserNewestFirstAtMostTen() {
        for (int i = 0; i < 12; i++) {
            Uri row = search("00000" + i, "stock" + i, "alice");
            // In the test's fresh database, row ids count from 1 in insert order, so insert i
            // returns URI/(i+1): the first is .../1 and the twelfth .../12.
            assertEquals(StockSearchHistoryTable.URI + "/" + (i + 1), row.toString());
        }
        search("600000", "bank", "bob");

        Cursor alice = history("alice");
        // Alice has twelve rows but only ten come back, newest first: stock11 heads the list and
        // stock2 ends it, so stock0 and stock1 are the two left out.
        assertEquals(10, alice.getCount());
        alice.moveToFirst();
        assertEquals("stock11", alice.getString(alice.getColumnIndex("stock_name")));
        assertEquals(10.5, alice.getDouble(alice.getColumnIndex("pre_close_price")), 0);
        alice.moveToLast();
        assertEquals("stock2", alice.getString(alice.getColumnIndex("stock_name")));
        alice.close();

        Cursor bob = history("bob");
        assertEquals(1, bob.getCount());
        bob.moveToFirst();
        assertEquals("600000", bob.getString(bob.getColumnIndex("stock_code")));
        bob.close();

        // The delete removes all twelve of alice's rows, including the two that the history limit
        // hid, and leaves bob's row in place.
        assertEquals(12, resolver.delete(StockSearchHistoryTable.URI, "user_secret= ?", new String[]{"alice"}));
        assertEquals(0, count(history("alice")));
        assertEquals(1, count(history("bob")));
    }

    @Test
    public void anUnknownPathIsIgnored() {
        // A path under the provider's own authority that it does not serve: insert answers null,
        // query null and delete 0, with no exception.
        Uri unknown = Uri.parse("content://" + ObserverProvider.AUTHORITY + "/nothing");
        assertEquals(null, resolver.insert(unknown, new ContentValues()));
        assertEquals(null, resolver.query(unknown, null, null, null, null));
        assertEquals(0, resolver.delete(unknown, null, null));
    }
}
