/*
 * Base class for the gamemetas.db managers, with the same open, wait and close handling as the
 * game.db base but a separate helper and handle. Subclasses must open the database before using
 * mDatabase and close it afterwards.
 */
package com.selrarex.gamepie.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class GameMetaDBManage {
	protected Context mContext;
	protected SQLiteDatabase mDatabase;
	protected GameMetaDBOpenHelper mHelper;
	public GameMetaDBManage(Context mContext){
		this.mContext=mContext;
		mHelper=new GameMetaDBOpenHelper(mContext);
	}
	
	/**
	 * Synchronized on this instance, so opens on one manager run one after the other while the
	 * wait below is in progress.
	 */
	protected synchronized void openWritableDB() {
		long timeElapse = 0;
		try {
			// Waits in 5 ms steps while a previous handle is open; once more than 10000 ms have
			// been counted, the handle is closed so the wait ends.
			while (mDatabase != null && mDatabase.isOpen()) {
				if (timeElapse > 10000)
					mDatabase.close();
				timeElapse += 5;
				Thread.sleep(5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDatabase = mHelper.getWritableDatabase();
	}
	
	protected synchronized void openReadableDB() {
		long timeElapse = 0;
		try {
			while (mDatabase != null && mDatabase.isOpen()) {
				if (timeElapse > 10000) {
					mDatabase.close();
				}
				timeElapse += 5;
				Thread.sleep(5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDatabase = mHelper.getReadableDatabase();
	}

	public void closeDB() {
		// Only an open handle is closed, and any exception from closing is swallowed.
		if (mDatabase != null && mDatabase.isOpen()) {
			try {
				mDatabase.close();
			} catch (Exception e) {
			}
		}
	}
}
