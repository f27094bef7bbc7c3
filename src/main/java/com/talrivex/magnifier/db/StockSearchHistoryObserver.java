package com.talrivex.magnifier.db;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

/**
 * Observer Customize for stock search history database.
 *
 * <pre>
 *     1. The observer which have a limit.
 *     2. Every time data is change you can get a valid {@link android.database.Cursor},
 *        and it's count num never exceeds the limit you define.
 * </pre>
 */
public class StockSearchHistoryObserver extends ContentObserver{

    /**
     * What field "what" carries on messages sent to the Handler. Its obj is the Cursor.
     */
    public static int MSG_DB_CHANGED = 1354;

    /**
     * Maximum number of rows delivered per change.
     */
    public static int DEFAULT_HISTORY_LIMITI = 10;

    private Context mContext;

    private Handler mHandler;

    private String mUserUniqueField;

    /**
     * {@link StockSearchHistoryObserver} Construction
     * @param userUniqueField The value represent a user. (ex. user_secret)
     */
    public StockSearchHistoryObserver(final Context context, final Handler handler, final String userUniqueField) {
        super(handler);
        mContext = context;
        mHandler = handler;
        mUserUniqueField = userUniqueField;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The query runs on the thread that dispatches onChange, which is the Handler's thread.
        Cursor c = getUserHistory(mContext, mUserUniqueField);
        if (c != null) {
            mHandler.obtainMessage(MSG_DB_CHANGED, c).sendToTarget();
        }
    }


    public Cursor getUserHistory(Context ctx, String userUniqueFiled) {
        Cursor cursor = getCursorFromTable(ctx
                , StockSearchHistoryTable.NAME
                , userUniqueFiled
                , DEFAULT_HISTORY_LIMITI);
        return cursor;
    }


    /**
     * @param ctx The context.
     * @param table The table name
     * @param userUniqueField The user unique value
     * @param limit The within the limit data will be return
     * @return Cursor include data
     */
    private Cursor getCursorFromTable(Context ctx, String table, String userUniqueField, int limit) {
        // Only rows whose user_secret equals the given value are returned. Rows with a null
        // user_secret, such as ones created before version 2, never match.
        final String where = StockSearchHistoryTable.Columns.USER_SECRET + " = ?";

        Cursor cursor = SearchHistoryDB.getInstance(ctx).getReadableDatabase().query(table
                , null
                , where
                , new String[] {userUniqueField}
                , null
                , null
                , "_id desc"
                , String.valueOf(limit));
        return cursor;
    }
}
