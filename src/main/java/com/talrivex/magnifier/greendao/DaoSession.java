/*
 * Builds the single KlineModelDao from the master's config map and registers it for KlineModel.
 * Its config is cloned so that the identity scope of the given type belongs to this session only.
 */
package com.talrivex.magnifier.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 管理所有实体DAO对象,
 * {@link #getKlineModelDao()}方法便于获取DAO对象.
 */
public class DaoSession extends AbstractDaoSession {
	private final DaoConfig klineModelDaoConfig;


	private final KlineModelDao klineModelDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
	                  Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
			                  daoConfigMap) {
		super(db);

		// Cloning keeps this session's identity cache from being shared with other sessions built
		// from the same map.
		klineModelDaoConfig = daoConfigMap.get(KlineModelDao.class).clone();
		klineModelDaoConfig.initIdentityScope(type);

		klineModelDao = new KlineModelDao(klineModelDaoConfig, this);

		registerDao(KlineModel.class, klineModelDao);
	}

	public void clear() {
		// Empties the identity cache, so later loads build fresh entities from the database.
		klineModelDaoConfig.getIdentityScope().clear();
	}

	public KlineModelDao getKlineModelDao() {
		return klineModelDao;
	}
}
