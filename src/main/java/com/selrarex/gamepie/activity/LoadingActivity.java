/*
 * Splash screen that chooses between a one-time data setup and going straight to the main screen.
 * On first launch a worker thread copies bundled game metadata from assets into the cache, unpacks
 * it and reads one package name per line. It stores those names and the scanned game list through
 * GameManage, then sets the display and shortcut flags. Last, it posts DISMISS_PROGRESS to the
 * inherited handler h, and the overridden dismissProgressDialog opens MainActivity. Progress is
 * kept in shared preferences, so later launches skip the setup.
 */
package com.selrarex.gamepie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selrarex.gamepie.R;
import com.selrarex.gamepie.business.GameManage;
import com.selrarex.gamepie.business.GameScanner;
import com.selrarex.gamepie.storage.file.SystemConfig;
import com.selrarex.gamepie.utils.FileUtils;
import com.selrarex.gamepie.utils.SharedPreferenceUtil;
import com.selrarex.gamepie.utils.ShortcutUtil;
import com.selrarex.gamepie.view.IconLoading;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class LoadingActivity extends BaseActivity {
	private IconLoading iconLoading;
	private TextView loading_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		inintView();
	}

	public void inintView() {
		iconLoading = (IconLoading) findViewById(R.id.icon_loading);
		loading_notice = (TextView) findViewById(R.id.loading_notice);
		// DATABASE_INIT stays false until the init thread has stored the metadata. First launch
		// fills the database off the UI thread; later launches go straight to MainActivity.
		if (!SharedPreferenceUtil.getBooleanParam(this, SystemConfig.FILE_NAME, SystemConfig.DATABASE_INIT)) {
			loading_notice.setText(getString(R.string.loading_first_time));
			new DataInitThread().start();
		} else {
			loading_notice.setText(getString(R.string.loading_loading_notice));
			gotoMain();
		}
	}

	public void gotoMain() {
		 Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
		 startActivity(intent);
		 finish();
	}

	@Override
	protected void OnActionBarBackClick() {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the loading icon's handler while this screen is hidden.
		iconLoading.pauseHandler();
		MobclickAgent.onPause(this);
	}

	class DelayThread extends Thread {
		@Override
		public void run() {
			try {
				// Sleeps 2500 ms and then opens the main screen from this worker thread; an
				// interrupt is only printed, and the jump still happens.
				Thread.sleep(2500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			gotoMain();
		}
	}

	class DataInitThread extends Thread {
		@Override
		public void run() {
			GameScanner scanner = new GameScanner(LoadingActivity.this);
			File cache = getCacheDir();
			// The zip is copied into the cache and unpacked to targetPath, so the metadata text is
			// read from cache/gamemeta.txt.
			String targetPath = new File(cache, "/gamemeta.txt").getAbsolutePath();
			boolean metaStored = false;
			try {
				FileUtils.copy(FileUtils.getAssetFile(LoadingActivity.this, "gamemeta.zip"),
						new FileOutputStream(new File(cache, "/gamemeta.zip")));
				FileUtils.Unzip(cache.getAbsolutePath() + "/gamemeta.zip", targetPath);
				FileReader fileReader = new FileReader(targetPath);
				BufferedReader buf = new BufferedReader(fileReader);
				String temp = "";
				ArrayList<String> packageNameList = new ArrayList<String>();
				// Each line of the unpacked file becomes one entry, kept in file order, including
				// any blank lines.
				while ((temp = buf.readLine()) != null) {
					packageNameList.add(temp);
				}
				buf.close();
				GameManage manage = new GameManage(LoadingActivity.this);
				manage.inserGameMeta(packageNameList);
				metaStored = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Sits outside the try, so the scanned games are stored even when reading the metadata
			// failed.
			new GameManage(LoadingActivity.this).inserGamePie(scanner.getGameList());
			SharedPreferenceUtil.saveBooleanParam(LoadingActivity.this, SystemConfig.FILE_NAME, SystemConfig.FLOAT_VIEW,
					true);

			// Guarded by SHOT_CUT, so the delete-then-add pair runs only until it has once
			// completed, even when the whole init is rerun.
			if (!SharedPreferenceUtil.getBooleanParam(LoadingActivity.this, SystemConfig.FILE_NAME, SystemConfig.SHOT_CUT)) {
				ShortcutUtil.delShortcut(LoadingActivity.this);
				ShortcutUtil.addShortcut(LoadingActivity.this);
				SharedPreferenceUtil.saveBooleanParam(LoadingActivity.this, SystemConfig.FILE_NAME, SystemConfig.SHOT_CUT, true);
			}

			// Saved last, so a process killed mid-init, or a failed copy of the metadata, reruns the
			// whole init on the next launch.
			SharedPreferenceUtil.saveBooleanParam(LoadingActivity.this, SystemConfig.FILE_NAME, SystemConfig.DATABASE_INIT,
					metaStored);
			// Hands off to the inherited handler h; the override of dismissProgressDialog below is
			// where the move to MainActivity happens.
			h.sendEmptyMessage(DISMISS_PROGRESS);
		}

	}

	/**
	 * Overridden so that closing the progress dialog also opens MainActivity and finishes this
	 * screen.
	 */
	@Override
	protected void dismissProgressDialog() {
		super.dismissProgressDialog();
		gotoMain();
	}
}
