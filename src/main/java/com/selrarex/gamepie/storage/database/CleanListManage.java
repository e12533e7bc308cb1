/*
 * Manages package names in the cleanlist table of game.db: batch and single inserts, deletion, an
 * existence test and a full read. Every public method opens the database through GameDBManage and
 * closes it again before returning.
 */
package com.selrarex.gamepie.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class CleanListManage extends GameDBManage {

	public CleanListManage(Context mContext) {
		super(mContext);
	}
	
	public void insertCleanList(ArrayList<String> packageNames){
		// The existing names are read before the writable open because getCleanList opens and
		// closes the database on its own.
		ArrayList<String> list=getCleanList();
		openWritableDB();
		// All inserts in the batch are committed together when the transaction ends.
		mDatabase.beginTransaction();
		for (int i = 0; i < packageNames.size(); i++) {
			// Only names already in the table are skipped; list is not updated in the loop, so a
			// name repeated in packageNames, such as ["a","a"] on an empty table, is inserted
			// twice.
			if(!list.contains(packageNames.get(i))){
				ContentValues values=new ContentValues();
				values.put("packagename", packageNames.get(i));
				mDatabase.insert(GameDBOpenHelper.TABLE_CLEAN_LIST, null, values);
			}
		}
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
		closeDB();
	}
	
	public void insertClean(String packagename){
		openWritableDB();
		if(!isInserted(packagename)){
			ContentValues values=new ContentValues();
			values.put("packagename", packagename);
			mDatabase.insert(GameDBOpenHelper.TABLE_CLEAN_LIST, null, values);
		}
		closeDB();
	}

	/**
	 * Queries through mDatabase, so the caller must already have opened it; true means at least
	 * one row matches.
	 */
	private boolean isInserted(String packagename) {
		Cursor c= mDatabase.query(GameDBOpenHelper.TABLE_CLEAN_LIST, null, " packagename=? ", new String[]{packagename}, null, null, null);
		boolean inserted=c.moveToFirst();
		c.close();
		return inserted;
	}
	
	public void deleteClean(String packagename){
		openWritableDB();
		if(isInserted(packagename)){
			mDatabase.delete(GameDBOpenHelper.TABLE_CLEAN_LIST, " packagename=?", new String[]{packagename});
		}
		closeDB();
	}
	
	/**
	 * Returns the package names stored in TABLE_CLEAN_LIST.
	 */
	public ArrayList<String> getCleanList() {
		ArrayList<String> list=new ArrayList<String>();
		openReadableDB();
		Cursor c=mDatabase.query(GameDBOpenHelper.TABLE_CLEAN_LIST, new String[]{"packagename"}, null, null, null, null, null);
		// The cursor starts before the first row, so an empty table gives an empty list.
		while(c.moveToNext()){
			list.add(c.getString(0));
		}
		c.close();
		closeDB();
		return list;
	}

}
