/*
 * Reads and writes gamemetas.db: gamemeta stores package names known to be games, and noscan
 * stores packages whose remote check could not be done. Single-name inserts look for an existing
 * row first, but the batch insert does not. Each method opens the database, does its work and
 * closes it before returning.
 */
package com.selrarex.gamepie.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class GameMetaManage extends GameMetaDBManage {

	public GameMetaManage(Context mContext) {
		super(mContext);
	}

	/**
	 * 保存游戏元数据
	 * 
	 * @param gamemeta
	 */
	public void insertGameMeta(String gamemeta) {
		openWritableDB();
		// 先查数据库,数据库中没有才插入
		Cursor cursor = mDatabase.query(GameMetaDBOpenHelper.TABLE_GAME_META,
				null, " packagename=?", new String[] { gamemeta }, null, null,
				null);
		// A matching row means the name is already stored, so only the cursor is closed and
		// nothing is inserted.
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
		} else {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put("packagename", gamemeta);
			mDatabase.insert(GameMetaDBOpenHelper.TABLE_GAME_META, null, values);
		}
		closeDB();
	}
	
	/**
	 * 保存游戏元数据
	 * 
	 */
	public void insertGameMeta(ArrayList<String> gamemetas) {
		openWritableDB();
		// One transaction covers the whole batch, but without an existence check a name already
		// present, or repeated in the list, produces another row.
		mDatabase.beginTransaction();
		for (int i = 0; i < gamemetas.size(); i++) {
			String gamemeta=gamemetas.get(i);
			ContentValues values = new ContentValues();
			values.put("packagename", gamemeta);
			mDatabase.insert(GameMetaDBOpenHelper.TABLE_GAME_META, null, values);
		}
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
		closeDB();
	}

	public void deleteGameMeta() {

	}
	
	/**
	 * 查询所有的游戏元数据
	 */
	public ArrayList<String> getAllGameMeta() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = null;
		try {
			openReadableDB();
			c = mDatabase.query(GameMetaDBOpenHelper.TABLE_GAME_META, null, null,
					null, null, null, null);
			if (c == null) {
				return list;
			}
			// On an empty cursor moveToFirst leaves isAfterLast true, so the loop does not run and
			// the list stays empty.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				list.add(c.getString(c
						.getColumnIndex("packagename")));
				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
		closeDB();
		return list;
	}
	
	/**
	 * 是否是游戏
	 * 	 
	 * @param packagename
	 * @return
	 */
	public boolean isGame(String packagename) {
		Cursor cursor = null;
		boolean bool=false;
		try {
			openWritableDB();
			cursor = mDatabase.query(
					GameMetaDBOpenHelper.TABLE_GAME_META, null,
					" packagename=?", new String[] { packagename }, null,
					null, null);
			if(cursor!=null){
				// moveToFirst returns true only when at least one row matches packagename.
				bool = cursor.moveToFirst();
			}
			cursor.close();
			closeDB();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bool;
	}
	
	/**
	 * 保存无法扫描的app列表
	 * @param gamemeta
	 */
	public void insertNOScanApp(String gamemeta) {
		openWritableDB();
		// 先查数据库,数据库中没有才插入
		Cursor cursor = mDatabase.query(GameMetaDBOpenHelper.TABLE_NO_SCAN_APP,
				null, " packagename=?", new String[] { gamemeta }, null, null,
				null);
		// Stops the noscan table from holding the same name twice when this insert is called
		// repeatedly.
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
		} else {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put("packagename", gamemeta);
			mDatabase.insert(GameMetaDBOpenHelper.TABLE_NO_SCAN_APP, null, values);
		}
		closeDB();
	}
	
	/**
	 * 查询所有的无法扫描的app列表
	 */
	public ArrayList<String> getAllNOScanApp() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = null;
		try {
			openReadableDB();
			c = mDatabase.query(GameMetaDBOpenHelper.TABLE_NO_SCAN_APP, null, null,
					null, null, null, null);
			if (c == null) {
				return list;
			}
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String packagename=c.getString(c
						.getColumnIndex("packagename"));
				list.add(packagename);
				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
		closeDB();
		return list;
	}
	
	/**
	 * 删除无法扫描的app
	 * @param packageName
	 */
	public void deleteNoScanApp(String packageName) {
		openWritableDB();
		// Removes every row with that name, duplicates included; an unknown name deletes nothing.
		mDatabase.delete(GameMetaDBOpenHelper.TABLE_NO_SCAN_APP,
				" packagename=? ", new String[]{packageName});
		closeDB();
	}
	
	/**
	 * 删除无法扫描的app列表
	 * @param packageNames
	 */
	public void deleteNoScanApp(ArrayList<String> packageNames) {
		openWritableDB();
		// Each name is deleted by its own statement, with no transaction around the loop.
		for (String packageName : packageNames) {
			mDatabase.delete(GameMetaDBOpenHelper.TABLE_NO_SCAN_APP,
					" packagename=? ", new String[]{packageName});
		}
		closeDB();
	}
}
