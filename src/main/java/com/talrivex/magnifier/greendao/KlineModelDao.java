/*
 * Maps KlineModel entities to the KLINE_MODEL table for greenDAO: it creates and drops the table,
 * binds an entity's fields into insert and update statements, builds entities from cursor rows,
 * and reads or assigns the key. One column order is shared by createTable, the Properties
 * ordinals, the 1-based statement indices in bindValues and the 0-based cursor offsets in
 * readEntity. Every field is nullable and keeps SQL NULL as Java null in both directions.
 */
package com.talrivex.magnifier.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * KLINE_MODEL表的DAO
 */
public class KlineModelDao extends AbstractDao<KlineModel, Long> {

	/**
	 * Also used by DaoManager to build its raw DISTINCT query.
	 */
	public static final String TABLENAME = "KLINE_MODEL";

	public KlineModelDao(DaoConfig config) {
		super(config);
	}

	public KlineModelDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * With ifNotExists set, creating a table that already exists does nothing instead of failing.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// The column order here must match the Properties ordinals and the bind and read positions
		// below.
		db.execSQL("CREATE TABLE " + constraint + "\"KLINE_MODEL\" (" +
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"\"OPEN_PRICE\" REAL," +
				"\"MAX_PRICE\" REAL," +
				"\"CLOSE_PRICE\" REAL," +
				"\"MIN_PRICE\" REAL," +
				"\"INSTRUMENT_ID\" TEXT," +
				"\"VOLUME\" INTEGER," +
				"\"TIME\" TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KLINE_MODEL\"";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, KlineModel entity) {
		// Clearing first means a null field binds NULL rather than a value left from the previous
		// entity; a null id then lets AUTOINCREMENT assign the key.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// Statement indices are 1-based, so the field with Properties ordinal n binds at n +
			// 1.
			stmt.bindLong(1, id);
		}

		Float openPrice = entity.getOpenPrice();
		if (openPrice != null) {
			// Float prices are widened to double for the REAL columns.
			stmt.bindDouble(2, openPrice);
		}

		Float maxPrice = entity.getMaxPrice();
		if (maxPrice != null) {
			stmt.bindDouble(3, maxPrice);
		}

		Float closePrice = entity.getClosePrice();
		if (closePrice != null) {
			stmt.bindDouble(4, closePrice);
		}

		Float minPrice = entity.getMinPrice();
		if (minPrice != null) {
			stmt.bindDouble(5, minPrice);
		}

		String instrumentID = entity.getInstrumentID();
		if (instrumentID != null) {
			stmt.bindString(6, instrumentID);
		}

		Integer volume = entity.getVolume();
		if (volume != null) {
			// The Integer volume is stored with bindLong into the INTEGER column.
			stmt.bindLong(7, volume);
		}

		String time = entity.getTime();
		if (time != null) {
			stmt.bindString(8, time);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor, so the key is read at offset
		// + 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/**
	 * @inheritdoc
	 */
	@Override
	public KlineModel readEntity(Cursor cursor, int offset) {
		// Each column is null-checked before it is read, and the values are passed to the
		// constructor in column order.
		KlineModel entity = new KlineModel( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1), // openPrice
				cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // maxPrice
				cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // closePrice
				cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // minPrice
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // instrumentID
				cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // volume
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // time
		);
		return entity;
	}

	/**
	 * @inheritdoc
	 */
	@Override
	public void readEntity(Cursor cursor, KlineModel entity, int offset) {
		// Overwrites every field of an existing entity in place, including setting a field to null
		// when its column is NULL.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setOpenPrice(cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1));
		entity.setMaxPrice(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
		entity.setClosePrice(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
		entity.setMinPrice(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
		entity.setInstrumentID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setVolume(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
		entity.setTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
	}

	/**
	 * @inheritdoc
	 */
	@Override
	protected Long updateKeyAfterInsert(KlineModel entity, long rowId) {
		// The new rowid is written back to the entity, which is the _id value because _id is the
		// INTEGER PRIMARY KEY.
		entity.setId(rowId);
		return rowId;
	}

	/**
	 * @inheritdoc
	 */
	@Override
	public Long getKey(KlineModel entity) {
		// A null entity gives a null key instead of throwing.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * 表格各字段名称
	 */
	public static class Properties {
		/**
		 * Arguments are ordinal, Java type, property name, primary-key flag and column name; only
		 * Id is marked as the key.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property OpenPrice = new Property(1, Float.class, "openPrice", false, "OPEN_PRICE");
		public final static Property MaxPrice = new Property(2, Float.class, "maxPrice", false, "MAX_PRICE");
		public final static Property ClosePrice = new Property(3, Float.class, "closePrice", false, "CLOSE_PRICE");
		public final static Property MinPrice = new Property(4, Float.class, "minPrice", false, "MIN_PRICE");
		/**
		 * DaoManager uses this property's column name and eq condition to find and delete rows by
		 * instrument.
		 */
		public final static Property InstrumentID = new Property(5, String.class, "instrumentID", false, "INSTRUMENT_ID");
		public final static Property Volume = new Property(6, Integer.class, "volume", false, "VOLUME");
		public final static Property Time = new Property(7, String.class, "time", false, "TIME");
	}
}
