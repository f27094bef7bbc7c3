package com.talrivex.magnifier.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.wellebex.quote.model.Stock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * If you are exposing the column data by ContentProvider, do not only defined the columns here, but
 * also you should define them in {@link Columns} to make sure the data can be accessed by the ContentProvider.
 *
 * <pre>
 * For upgrade, if you add some new columns, it would be better to define a static ALTER SQL in {@link StockSearchHistoryTable}
 * and call it in {@link SearchHistoryDB#onUpgrade(SQLiteDatabase, int, int)} if it's oldVersion is 1 and newVersion
 * is 2.
 * </pre>
 *
 */
public class StockSearchHistoryTable extends SQLTable {

    public static final String NAME = "stock_search_history";

    /**
     * Content URI for this table. Its path equals NAME, which is the path registered in
     * ObserverProvider.
     */
    public static final Uri URI = Uri.parse("content://" + ObserverProvider.AUTHORITY + "/" + NAME);

    /**
     * Schema step from version 1 to version 2. It must add the same column that getColumnMapping
     * declares for fresh installs.
     */
    public static final String ADD_USER_SECRET = "alter table " + NAME + " add " + Columns.USER_SECRET + " text";

    public static synchronized StockSearchHistoryTable getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        public static final StockSearchHistoryTable INSTANCE = new StockSearchHistoryTable();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String getUniqueConstraint() {
        // A null value means no uniqueness constraint, so the same stock may be stored more than
        // once.
        return null;
    }

    public static final class Columns {
        public static final String STOCK_CODE = "stock_code";

        public static final String STOCK_NAME = "stock_name";

        public static final String STOCK_LETTER = "stock_letter";

        public static final String CODE_TYPE = "code_type";

        public static final String PRE_CLOSE_PRICE = "pre_close_price";

        public static final String USER_SECRET = "user_secret";
    }

    @Override
    protected Map<String, String> getColumnMapping() {
        // A LinkedHashMap keeps the columns in insertion order, so the generated CREATE statement
        // lists them in this order.
        Map<String, String> columnMapping = new LinkedHashMap<>();

        columnMapping.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        columnMapping.put(Columns.STOCK_CODE, "TEXT");
        columnMapping.put(Columns.STOCK_NAME, "TEXT");
        columnMapping.put(Columns.STOCK_LETTER, "TEXT");
        columnMapping.put(Columns.CODE_TYPE, "TEXT");
        columnMapping.put(Columns.PRE_CLOSE_PRICE, "DOUBLE");
        columnMapping.put(Columns.USER_SECRET, "TEXT");

        return columnMapping;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * user_secret is not set here. Callers must add it, or the row will not be found by the
     * per-user query.
     */
    public static ContentValues getContentValues(Stock stock) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(Columns.STOCK_CODE, stock.getStockCode());
        contentValues.put(Columns.STOCK_NAME, stock.getStockName());
        contentValues.put(Columns.STOCK_LETTER, stock.getStockLetter());
        contentValues.put(Columns.CODE_TYPE, stock.getCodeType());
        contentValues.put(Columns.PRE_CLOSE_PRICE, stock.getPreClosePrice());
        return contentValues;
    }
}
