/*
 * Exposes the search history tables through a content provider: each path registered under
 * AUTHORITY gets a match code, and that code maps to an SQLTable. Every data call resolves its URI
 * to a table with getSQLTable, passes the database chosen by getDB to that table's own method, and
 * after a write notifies observers of the changed URI. onCreate must register the tables before
 * any URI can match. An unmatched URI returns null or 0 without touching the database, and every
 * entry point is synchronized on the provider.
 */
package com.talrivex.magnifier.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.SparseArray;

public class ObserverProvider extends ContentProvider {

    public final static String AUTHORITY = "com.talrivex.magnifier.ObserverProvider";

    /**
     * Shared by all instances; the codes it returns are the keys of sUriMatchToSQLTableMap.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static SparseArray<SQLTable> sUriMatchToSQLTableMap = new SparseArray<>();

    /**
     * Next code to hand out: it starts at 0 and grows by one per registered table, so
     * StockSearchHistoryTable gets code 0.
     */
    private int URI_MATCH = 0;

    /**
     * The matcher and the map both use the current code before it is incremented, which keeps the
     * two lookups in step; a second table would get code 1.
     */
    private void registerTable(String tableNamePath, SQLTable table) {
        sUriMatcher.addURI(AUTHORITY, tableNamePath, URI_MATCH);
        sUriMatchToSQLTableMap.put(URI_MATCH, table);
        ++URI_MATCH;
    }

    @Override
    public synchronized boolean onCreate() {
        registerTable(StockSearchHistoryTable.NAME, StockSearchHistoryTable.getInstance());

        return true;
    }

    @Override
    public synchronized int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        SQLTable target = getSQLTable(uri);

        int affectedRow = 0;

        if (target != null) {
            // Observers are notified whenever a table matched, even if no rows were deleted.
            affectedRow = target.delete(getDB(target), uri, selection, selectionArgs);
            //-- notify the uri which has changed.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return affectedRow;
    }

    @Override
    public synchronized String getType(final Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(final Uri uri, final ContentValues values) {
        SQLTable target = getSQLTable(uri);

        Uri result_uri = null;

        if (target != null) {
            long _id = target.insert(getDB(target), uri, values);

            // The new row URI is the request URI with the returned id appended, e.g.
            // .../stock_search_history/7, and observers are told about that row URI, not the table
            // URI.
            result_uri = Uri.parse(uri + "/" + _id);
            //-- notify the uri which has changed.
            getContext().getContentResolver().notifyChange(result_uri, null);
        }

        return result_uri;
    }


    @Override
    public synchronized Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        SQLTable target = getSQLTable(uri);

        Cursor result = null;

        if (target != null) {
            // Reads send no change notification; the cursor comes straight from the table.
            result = target.query(getDB(target), uri, projection, selection, selectionArgs, sortOrder);
        }

        return result;
    }

    @Override
    public synchronized int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        SQLTable target = getSQLTable(uri);

        int affectedRow = 0;

        if (target != null) {
            affectedRow = target.update(getDB(target), uri, values, selection, selectionArgs);
            //-- notify the uri which has changed.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return affectedRow;
    }


    /**
     * NO_MATCH (-1) has no map entry, so indexOfKey is negative and null comes back.
     */
    private static synchronized SQLTable getSQLTable(final Uri uri) {
        final int uriMatch = sUriMatcher.match(uri);

        SQLTable target = null;
        if (sUriMatchToSQLTableMap.indexOfKey(uriMatch) >= 0) {
            target = sUriMatchToSQLTableMap.get(uriMatch);
        }
        return target;
    }


    /**
     * The database is chosen by the table's runtime type: StockSearchHistoryTable gets the shared
     * SearchHistoryDB, and any other table gets null.
     */
    private synchronized SQLiteDatabase getDB(final SQLTable destination) {
        SQLiteDatabase db = null;

        if (destination instanceof StockSearchHistoryTable) {
            db = SearchHistoryDB.getInstance(getContext()).getWritableDatabase();
        }

        return db;
    }
}
