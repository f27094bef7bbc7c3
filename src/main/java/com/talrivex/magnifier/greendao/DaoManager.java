/*
 * Opens the app's SQLite database through greenDAO and keeps one DaoSession that gives access to
 * the K-line table's DAO. Callers use getInstance to obtain a shared instance whose session is
 * created in the constructor. deleteOldProductData runs on a background AsyncTask and deletes
 * every K-line row whose instrument id differs from the given product's.
 */
package com.talrivex.magnifier.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.talrivex.magnifier.App;
import com.talrivex.magnifier.model.newmodel.Product;

import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类, 持有GreenDAO的会话
 */
public class DaoManager {
	/**
	 * 单例实例
	 */
	private static DaoManager sInstance;
	/** 数据库名称 */
	private static final String DB_NAME = "cainiu_db";
	/**
	 * 数据库操作session.此类持有一个具体的SQLiteDatabase, 并提供相应的CRUD操作
	 * 
	 * @see DaoSession
	 */
	private DaoSession mDaoSession;
	
	/**
	 * 获取实例
	 */
	public static DaoManager getInstance() {
		// The instance is created on first use, which opens the database; later calls return the
		// same object.
		if (sInstance == null) {
			sInstance = new DaoManager();
		}
		return sInstance;
	}
	
	public DaoManager() {
		// 生成Open Helper,用于创建database(它就是一个SQLiteOpenHelper)
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
				App.getAppContext(), DB_NAME, null);

		// 得到要操作的DataBase (此处是可写的DataBase)
		SQLiteDatabase db = helper.getWritableDatabase();

		// Master: 持有database和DAO操作相关的类
		DaoMaster daoMaster = new DaoMaster(db);

		// session:数据库操作次对象,管理所有实体DAO , session可创建管理多个DAO
		mDaoSession = daoMaster.newSession(); // 建立会话, 所有的数据库操作都是从会话开始的
		
		// A global greenDAO flag that logs the SQL of queries built with QueryBuilder.
		QueryBuilder.LOG_SQL = true;
		
	}
	
	/**
	 * 获取会话
	 */
	public DaoSession getDaoSession() {
		return mDaoSession;
	}
	
	/**
	 * 获取异步session
	 */
	public AsyncSession getAsyncSession() {
		// Each call starts a new AsyncSession on the shared session.
		return mDaoSession.startAsyncSession();
	}
	
	public KlineModelDao getKlineModelDao() {
		return mDaoSession.getKlineModelDao();
	}
	
	/**
	 * 因为只需要保存当前产品的数据, 切换产品之后, 就把之前的产品数据从数据库删除
	 * @param product
	 */
	public void deleteOldProductData(final Product product) {
		if (mDaoSession != null) {
			
			
			
			// 把删除本地数据库的动作放到子线程继续, 免得阻塞主线程
			AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
				
				@Override
				protected Boolean doInBackground(String... params) {
					// The product's instrument id, passed in through execute below.
					String currentInstrumentId = params[0];
					
					// Reads each stored instrument id once. For example, rows for A, A and B with
					// current product A give [A, B], and only B's rows are deleted.
					final String SQL_DISTINCT = "SELECT DISTINCT " + KlineModelDao.Properties.InstrumentID.columnName + 
												" FROM " + KlineModelDao.TABLENAME;
					// 从数据库里把产品ID取出来
					Cursor cursor = mDaoSession.getDatabase().rawQuery(SQL_DISTINCT, null);
					List<String> instrumentIds = new ArrayList<String>();
					if (cursor.moveToFirst()) {
						do {
							instrumentIds.add(cursor.getString(0));
						} while (cursor.moveToNext());
					}
					cursor.close();
					// 删除与当前产品ID不同的数据
					for (int i = 0; i < instrumentIds.size(); i++) {
						String instrumentId = instrumentIds.get(i);
						Log.d("TEST", "instrument ID: " + instrumentId);
						if (!instrumentId.equals(currentInstrumentId)) {
							// Matching rows are loaded as entities and deleted one at a time
							// through the DAO.
							List<KlineModel> deleteKlineModelList = getKlineModelDao().queryBuilder().where(KlineModelDao.Properties.InstrumentID.eq(instrumentId)).list();
							for (KlineModel kline : deleteKlineModelList) {
								getKlineModelDao().delete(kline);
							}
						}
					}
					return true;
				}
			};
			// Returns at once; the deletion finishes later on the AsyncTask's background thread.
			task.execute(product.getInstrumentID());
		}
	}
}
