/*
 * ORMLite helper for the local database with a single UserInfo table. One instance is kept per
 * application context, and the UserInfo DAO is created once per helper. Creation builds the table,
 * and upgrades drop it and build it again.
 */
package com.zalmenia.buytime_android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalmenia.buytime_android.model.UserInfo;

import java.sql.SQLException;

/**
 * 本地数据库（ORMLite），目前只有 UserInfo 一张表。
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "buytime.db";
	/**
	 * Raising this version makes onUpgrade run, and that discards every stored UserInfo row.
	 */
	private static final int DATABASE_VERSION = 1;

	private static DataBaseHelper mDataBaseHelper;

	private final Context mContext;
	private Dao<UserInfo, String> mUserInfoDao;

	private DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/** 每个应用一个实例（应用重建时，如测试之间，换用新应用的数据库） */
	public static synchronized DataBaseHelper getDataBaseHelper(Context context) {
		// The helper is compared against the application context, so a new Application object gets
		// a fresh helper. Keeping only the application context means no activity is held.
		if (mDataBaseHelper == null || mDataBaseHelper.mContext != context.getApplicationContext()) {
			mDataBaseHelper = new DataBaseHelper(context.getApplicationContext());
		}
		return mDataBaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, UserInfo.class);
		} catch (SQLException e) {
			// Wrapped because these callbacks cannot throw a checked SQLException; a failure to
			// create the table surfaces as a crash when the database is opened.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors from dropping a table that is not there. The table is
			// then rebuilt empty.
			TableUtils.dropTable(connectionSource, UserInfo.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized Dao<UserInfo, String> getUserInfoDao() throws SQLException {
		// Created on first request and reused; synchronized so concurrent first calls do not
		// create two DAOs.
		if (mUserInfoDao == null) {
			mUserInfoDao = getDao(UserInfo.class);
		}
		return mUserInfoDao;
	}
}
