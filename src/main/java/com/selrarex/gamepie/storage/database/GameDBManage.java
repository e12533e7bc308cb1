/*
 * Base class for the game.db managers: it holds one open helper and the current database handle.
 * Subclasses call openWritableDB or openReadableDB before they query and closeDB afterwards.
 */
package com.selrarex.gamepie.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class GameDBManage {
	protected Context mContext;
	protected SQLiteDatabase mDatabase;
	protected GameDBOpenHelper mHelper;
	public GameDBManage(Context mContext){
		this.mContext=mContext;
		mHelper=new GameDBOpenHelper(mContext);
	}
	
	
	/**
	 * Synchronized on this instance, so two opens on the same manager run one after the other.
	 */
	protected synchronized void openWritableDB() { 
		long timeElapse = 0;
		try {
			// Polls every 5 ms while the previous handle is still open; after about 2002 polls
			// timeElapse reaches 10005, which exceeds 10000, so the old handle is closed here and
			// the loop ends.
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
		if (mDatabase != null && mDatabase.isOpen()) {
			try {
				// Errors on close are swallowed, so closeDB never throws.
				mDatabase.close();
			} catch (Exception e) {
			}
		}
	}

}
