/*
 * Defines game.db at version 1, with three tables: gamepies for game entries, pierecord for
 * records and cleanlist for package names. onCreate builds all three the first time the file is
 * created, and onUpgrade is empty.
 */
package com.selrarex.gamepie.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDBOpenHelper extends SQLiteOpenHelper{
	/**
	 *  数据库的名称
	 */
	private static final String DB_NAME="game.db";
	
	/**
	 * 数据库的版本
	 */
	private final static int DB_VERSION=1;
	
	/**
	 * gamepies表
	 */
	public final static String TABLE_GAME_PIES="gamepies";
	
	/**
	 * 创建游戏派表
	 */
	private static final String CREATE_GAME_PIE_TABLE="create table "+TABLE_GAME_PIES+" ( id integer primary key autoincrement, name varchar(50), packagename varchar(50), isshow varchar(50), icon blob not null);";
	
	
	/**
	 * Columns packagename, longitude, latitude and starttime are read and written by
	 * GamePieRecordManage.
	 */
	public final static String TABLE_GAME_PIES_RECORD = "pierecord";

	private static final String CREATE_GAME_PIE_RECORD_TABLE = "create table " + TABLE_GAME_PIES_RECORD + " ( id integer primary key autoincrement, packagename varchar(50),  longitude double,  latitude double,  starttime Long);";

	
	public final static String TABLE_CLEAN_LIST="cleanlist";
	
	/**
	 * No unique constraint on packagename, so CleanListManage's own checks are what prevent
	 * duplicates.
	 */
	private static final String CREATE_CLEAN_LIST = "create table "+TABLE_CLEAN_LIST+"( id integer primary key autoincrement, packagename varchar(50));";
	
	/**
	 * 构造函数
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public GameDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The database file is created or opened only when getWritableDatabase or
		// getReadableDatabase is first called, not here.
		super(context, name, factory, version);
	}
	
	/**
	 * 构造函数
	 * @param context
	 */
	public GameDBOpenHelper(Context context) {
		this(context,DB_NAME,null,DB_VERSION);
	}
	

	/**
	 * Runs only when game.db does not exist yet; the order of the three statements does not matter
	 * because the tables do not reference one another.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_GAME_PIE_RECORD_TABLE);
		db.execSQL(CREATE_GAME_PIE_TABLE);
		db.execSQL(CREATE_CLEAN_LIST);
	}

	/**
	 * Left empty, so raising DB_VERSION would run this and keep the existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
