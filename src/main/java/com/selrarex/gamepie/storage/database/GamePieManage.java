/*
 * Stores GamePie entries in the gamepies table of game.db. Icons are written as PNG blobs and
 * decoded back into BitmapDrawables, while isshow is written as the text from String.valueOf and
 * read back with Boolean.valueOf. Both insert methods skip a package that already has a row. The
 * read methods return either full entities or only the package names.
 */
package com.selrarex.gamepie.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.selrarex.gamepie.bean.GamePie;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class GamePieManage extends GameDBManage {
	private final static String QUERY_GAME_PIES = "select * from "
			+ GameDBOpenHelper.TABLE_GAME_PIES;

	public GamePieManage(Context mContext) {
		super(mContext);
	}

	/**
	 * 更新游戏数据的 isShow字段
	 * @param packageName 游戏的packageName
	 */
	public void updateIsShow(String packageName) {
		openWritableDB();

		ContentValues values = new ContentValues();
		// Sets isshow to false on every row with this package name; if no row matches, the table
		// is left unchanged.
		values.put("isshow", false);
		mDatabase.update(GameDBOpenHelper.TABLE_GAME_PIES, values,
				" packagename=?", new String[] { packageName });
		closeDB();
	}


	/**
	 * 保存游戏数据
	 * 
	 * @param pie
	 *            游戏数据实体
	 */
	public void inserGamePie(GamePie pie) {
		openWritableDB();
		// 判断数据库里是否有数据
		if (!isGamePieHave(pie.packagename)) {
			ContentValues values = new ContentValues();
			values.put("name", pie.name);
			values.put("packagename", pie.packagename);
			// String.valueOf gives "true" or "false", which Boolean.valueOf in convertGamePie
			// parses back.
			values.put("isshow", String.valueOf(pie.isshow));
			// pie.icon must be a BitmapDrawable, or the cast throws.
			Bitmap bmp = ((BitmapDrawable) pie.icon).getBitmap();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless and ignores the quality value, so the stored bytes hold the full
			// bitmap.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
			values.put("icon", os.toByteArray());
			mDatabase.insert(GameDBOpenHelper.TABLE_GAME_PIES, null, values);
		}
		closeDB();
	}

	/**
	 * 保存多数据
	 * 
	 * @param pies
	 *            游戏数据实体列表
	 */
	
	public void inserGamePie(ArrayList<GamePie> pies) {
		openWritableDB();
		// 判断数据库里是否有数据
		mDatabase.beginTransaction();
		for (GamePie pie : pies) {
			if (!isGamePieHave(pie.packagename)) {
				ContentValues values = new ContentValues();
				values.put("name", pie.name);
				values.put("packagename", pie.packagename);
				values.put("isshow", String.valueOf(pie.isshow));
				Bitmap bmp = ((BitmapDrawable) pie.icon).getBitmap();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
				values.put("icon", os.toByteArray());
				mDatabase.insert(GameDBOpenHelper.TABLE_GAME_PIES, null, values);

			}

		}
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
		closeDB();
	}
	

	/**
	 * 判断数据库里是否有数据
	 * 
	 * @param packagename
	 * @return boolean
	 */
	private boolean isGamePieHave(String packagename) {
		// 先查数据库,数据库中没有才插入
		Cursor cursor = mDatabase.query(GameDBOpenHelper.TABLE_GAME_PIES, null,
				" packagename=?", new String[] { packagename }, null, null,
				null);
		// True when any row already has this package name.
		boolean bool = cursor.moveToFirst();
		cursor.close();
		return bool;
	}
	
	/**
	 * 删除游戏数据
	 * @param packagename
	 */
	public void deleteGamePie(String packagename){
		openWritableDB();
		// Deletes every row with this name; an unknown name deletes nothing.
		mDatabase.delete(GameDBOpenHelper.TABLE_GAME_PIES, " packagename=? ", new String[]{packagename});
		closeDB();
	}

	/**
	 * 查询游戏信息表
	 * 
	 * @return ArrayList<GamePie> 返回游戏数据列表
	 */
	public ArrayList<GamePie> getAllGamePie() {
		ArrayList<GamePie> list = new ArrayList<GamePie>();
		openReadableDB();
		// Selects every column, which convertGamePie needs to look up id, name, packagename,
		// isshow and icon.
		Cursor cursor = mDatabase.rawQuery(QUERY_GAME_PIES, new String[0]);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(convertGamePie(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		closeDB();
		return list;
	}

	/**
	 * 把游戏数据记录转化为游戏数据实体
	 * 
	 * @param cursor
	 * @return GamePie
	 */
	public static GamePie convertGamePie(Cursor cursor) {
		GamePie pie = new GamePie();
		pie.packagename = cursor.getString(cursor
				.getColumnIndex("packagename"));
		// Boolean.valueOf returns true only for the text "true", ignoring case; any other value,
		// including null, gives false.
		pie.isshow = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isshow")));
		pie.id = cursor.getInt(cursor.getColumnIndex("id"));
		pie.name = cursor.getString(cursor.getColumnIndex("name"));
		// The schema declares icon as not null, so every stored row has a blob to decode.
		byte[] blob = cursor.getBlob(cursor.getColumnIndex("icon"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		Bitmap bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length,
				options);
		pie.icon = new BitmapDrawable(bmp);
		return pie;
	}

	/**
	 * 查询游戏信息表
	 * 
	 * @return ArrayList<String> 返回游戏数据列表
	 */
	public ArrayList<String> getAllGamePiePackageName() {
		openReadableDB();
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = mDatabase.query(GameDBOpenHelper.TABLE_GAME_PIES,
				new String[] { " packagename " }, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(cursor.getString(cursor
					.getColumnIndex("packagename")));
			cursor.moveToNext();
		}
		cursor.close();
		closeDB();
		return list;
	}
}
