/*
 * Defines gamemetas.db at version 2, with two single-column tables: gamemeta for package names
 * known to be games and noscan for apps that still need a remote check. onCreate creates both
 * tables on first creation.
 */
package com.selrarex.gamepie.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameMetaDBOpenHelper extends SQLiteOpenHelper{
	/**
	 *  数据库的名称
	 */
	private static final String DB_NAME="gamemetas.db";
	
	/**
	 * 数据库的版本
	 */
	private final static int DB_VERSION=2;
	
	/**
	 * 游戏元数据列表
	 */
	public final static String TABLE_GAME_META="gamemeta";
	
	/**
	 * 创建游戏元数据的数据库
	 */
	private static final String CREATE_META_GAME_TABLE="create table "+TABLE_GAME_META+"( id integer primary key autoincrement, packagename varchar(50));";
	
	/**
	 * 无法扫描的app
	 */
	public final static String TABLE_NO_SCAN_APP="noscan";
	
	/**
	 * 创建无法扫描的app
	 */
	private static final String CREATE_NO_SCAN_APP_TABLE="create table "+TABLE_NO_SCAN_APP+"( id integer primary key autoincrement, packagename varchar(50));";

	
	/**
	 * 构造函数
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public GameMetaDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The file is opened lazily, when a readable or writable database is first requested.
		super(context, name, factory, version);
	}
	
	/**
	 * 构造函数
	 * @param context
	 */
	public GameMetaDBOpenHelper(Context context) {
		// Callers use this constructor to get the fixed file name and version 2.
		this(context,DB_NAME,null,DB_VERSION);
	}
	
	/**
	 * Runs only when gamemetas.db is first created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_META_GAME_TABLE);
		db.execSQL(CREATE_NO_SCAN_APP_TABLE);
	}

	/**
	 * Empty, so an existing file opened with a higher version number keeps its current tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
