/*
 * Creates, drops and opens the local database, which holds only the KLINE_MODEL table.
 * DevOpenHelper drives createAllTables and dropAllTables from the SQLite open-helper callbacks. A
 * DaoMaster built on the opened database registers KlineModelDao, and every session it creates
 * shares that registration.
 */
package com.talrivex.magnifier.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 数据库的入口: 持有SQLiteDatabase, 登记所有实体DAO, 创建{@link DaoSession}.
 */
public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Given to both SQLiteOpenHelper and the DAO master; raising it makes DevOpenHelper wipe the
	 * stored candles.
	 */
	public static final int SCHEMA_VERSION = 1;

	/** 创建所有表 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		KlineModelDao.createTable(db, ifNotExists);
	}

	/** 删除所有表 */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		KlineModelDao.dropTable(db, ifExists);
	}

	/**
	 * 开发用的OpenHelper: 升级时删除所有表再重建, 本地数据只是缓存.
	 */
	public static class DevOpenHelper extends SQLiteOpenHelper {

		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createAllTables(db, false);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops with ifExists so a missing table cannot fail the upgrade; onCreate then
			// creates without the existence check, because the table is gone.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(KlineModelDao.class);
	}

	public DaoSession newSession() {
		// Session scope: within one session, loading the same key returns the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}
