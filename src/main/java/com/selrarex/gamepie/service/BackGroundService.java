/*
 * Records a launched game and keeps a floating window with clock and battery level on screen while
 * the service runs. Each start command that carries a package name records that play and shows the
 * window again. onDestroy unregisters the receiver and removes the window.
 */
package com.selrarex.gamepie.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.view.View;

import com.selrarex.gamepie.business.GameManage;
import com.selrarex.gamepie.view.FloatView;

/**
 * Started with the package name of the game just launched: records the play and shows the floating
 * window, whose clock and battery level it keeps current while it runs.
 */
public class BackGroundService extends Service {
	private FloatView floatView;

	/**
	 * Battery broadcasts carry level and scale, and every other action registered below, which is
	 * only the minute tick, refreshes the clock.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Whole percent, rounded down: level 45 of scale 50 gives 90.
				floatView.refreshBattery(level * 100 / scale);
			} else {
				floatView.refreshTime();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		floatView = FloatView.getInstance(getApplicationContext());
		floatView.addFloatWindow(View.VISIBLE, null);
		floatView.refreshTime();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		// Battery-changed is a sticky broadcast, so registering delivers the current level at once
		// and the window shows it before the first change.
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart brings a null intent, and then nothing is recorded.
		String packagename = intent == null ? null : intent.getStringExtra("packagename");
		if (packagename != null) {
			GameManage.recordApp(this, packagename);
			floatView.setFloatWindowVisibility(View.VISIBLE);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		floatView.removeFloatWindow();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
