/*
 * Opens the one search_history SQLite database at version 2, creating the stock search history
 * table on first use and adding the user column when upgrading from version 1.
 */
package com.talrivex.magnifier.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The search history database
 */
public class SearchHistoryDB extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 2;

    private static final String DATABASE_NAME = "search_history";

    private static SearchHistoryDB instance;

    private SearchHistoryDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lazily creates one shared helper from the application context, so an Activity passed in is
     * not held; later calls ignore their context.
     */
    public static SearchHistoryDB getInstance(Context context) {
        if(instance == null) {
            instance = new SearchHistoryDB(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StockSearchHistoryTable.getInstance().toCreateQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled, by running the ALTER that adds the user column;
        // any other pair of versions leaves the schema as it is.
        switch (oldVersion) {
            case 1:
                switch (newVersion) {
                    case 2:
                        db.execSQL(StockSearchHistoryTable.ADD_USER_SECRET);
                        break;
                }
                break;
        }
    }
}
