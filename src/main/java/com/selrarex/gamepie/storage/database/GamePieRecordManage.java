/*
 * Appends records to and reads records from the pierecord table of game.db, turning each row into
 * a GamePieRecord. Inserts never check for duplicates, so each call adds a new row with the next
 * autoincrement id.
 */
package com.selrarex.gamepie.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selrarex.gamepie.bean.GamePieRecord;

import java.util.ArrayList;

/**
 * 数据库管理类
 */
public class GamePieRecordManage extends GameDBManage {
	private final static String QUERY_GAME_PIES_RECORD = "select * from "
			+ GameDBOpenHelper.TABLE_GAME_PIES_RECORD;

	public GamePieRecordManage(Context mContext) {
		super(mContext);
	}

	/**
	 * 查询记录表
	 * @return ArrayList<GamePieRecord>
	 */
	public ArrayList<GamePieRecord> getAllGamePieRecord() {
		// 查询所有的游戏派记录
		ArrayList<GamePieRecord> list = new ArrayList<GamePieRecord>();
		openReadableDB();
		Cursor cursor = mDatabase.rawQuery(QUERY_GAME_PIES_RECORD,
				new String[0]);
		// moveToFirst on an empty table leaves the cursor after the end, so an empty list is
		// returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(convertGamePieRecord(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		closeDB();
		return list;
	}

	/**
	 * 插入记录
	 * 
	 * @param record
	 */
	public void insertGamePieRecord(GamePieRecord record) {
		// record.id is not written; the database assigns the id, which is only filled in again
		// when the row is read back.
		openWritableDB();
		ContentValues values = new ContentValues();
		values.put("packagename", record.packagename);
		values.put("latitude", record.latitude);
		values.put("longitude", record.longitude);
		values.put("starttime", record.starttime);
		mDatabase.insert(GameDBOpenHelper.TABLE_GAME_PIES_RECORD, null, values);
		closeDB();
	}

	/**
	 * 把记录转化为游戏派记录的实体
	 * 
	 * @param cursor
	 * @return
	 */
	private GamePieRecord convertGamePieRecord(Cursor cursor) {
		GamePieRecord record = new GamePieRecord();
		// Columns are looked up by name, so this works no matter what column order select *
		// returns.
		record.id = cursor.getInt(cursor.getColumnIndex("id"));
		record.packagename = cursor.getString(cursor
				.getColumnIndex("packagename"));
		record.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
		record.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
		record.starttime = cursor.getLong(cursor.getColumnIndex("starttime"));
		return record;
	}

}
