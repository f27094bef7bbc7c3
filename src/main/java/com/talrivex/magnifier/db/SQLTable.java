package com.talrivex.magnifier.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Map;

/**
 * A table that ObserverProvider routes a URI path to: it knows its name and columns, builds its
 * CREATE statement, and runs each provider operation on the database handed to it.
 */
public abstract class SQLTable {

    public abstract String getName();

    /**
     * @return the columns of a UNIQUE constraint, as "a, b", or null for none.
     */
    protected abstract String getUniqueConstraint();

    /**
     * @return column name to its SQL type and constraints, in table order.
     */
    protected abstract Map<String, String> getColumnMapping();

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Columns are joined in the map's iteration order, so the mapping has to keep insertion order.
     * For example, {_id: "INTEGER PRIMARY KEY", code: "TEXT"} with unique "code" gives "CREATE
     * TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY, code TEXT, UNIQUE (code))".
     */
    public String toCreateQuery() {
        // IF NOT EXISTS makes this a no-op on an existing table, so column changes must go through
        // onUpgrade.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getName()).append(" (");
        boolean first = true;
        for (Map.Entry<String, String> column : getColumnMapping().entrySet()) {
            if (!first) {
                sql.append(", ");
            }
            sql.append(column.getKey()).append(' ').append(column.getValue());
            first = false;
        }
        String unique = getUniqueConstraint();
        if (unique != null) {
            sql.append(", UNIQUE (").append(unique).append(')');
        }
        return sql.append(')').toString();
    }

    /**
     * The uri is not used by these defaults; a subclass that needs it overrides the operation.
     * SQLiteDatabase.insert returns -1 when the row could not be inserted.
     */
    public long insert(SQLiteDatabase db, Uri uri, ContentValues values) {
        return db.insert(getName(), null, values);
    }

    public Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return db.query(getName(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    public int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(getName(), values, selection, selectionArgs);
    }

    public int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        return db.delete(getName(), selection, selectionArgs);
    }
}
