/*
 * Sits in front of the storage managers for the game-meta, game-pie, play-record and clean-list
 * tables, building a fresh manager from the held context on each call. It also asks the package
 * manager to turn package names into GamePie entries, which is how remote game lists are merged
 * into both tables. recordApp starts a play session: it marks the app shown, asks for one GPS fix,
 * and lets the listener save a record, show a toast and stop updates, while other running apps are
 * ended at once. insertCleanList drops game-pie packages before storing a list.
 */
package com.selrarex.gamepie.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.amap.mapapi.location.LocationManagerProxy;
import com.selrarex.gamepie.R;
import com.selrarex.gamepie.bean.GamePie;
import com.selrarex.gamepie.bean.GamePieRecord;
import com.selrarex.gamepie.storage.database.CleanListManage;
import com.selrarex.gamepie.storage.database.GameMetaManage;
import com.selrarex.gamepie.storage.database.GamePieManage;
import com.selrarex.gamepie.storage.database.GamePieRecordManage;

import java.util.ArrayList;

/**
 * 业务类，对应gMEtaTABLE表
 * 
 */
public class GameManage {

	/**
	 * Every storage manager, the package manager, the inflater and the toast are built from this
	 * context.
	 */
	private Context context;

	public GameManage(Context context) {
		super();
		this.context = context;
	}

	public void insertGameMeta(String gamemeta) {
		GameMetaManage gameMetaManage = new GameMetaManage(context);
		gameMetaManage.insertGameMeta(gamemeta);
	}

	/**
	 * 不要再GUI线程中做，避免ANR
	 * @param gamemeta
	 */
	public void insertGameMeta(ArrayList<String> gamemeta) {
		GameMetaManage gameMetaManage = new GameMetaManage(context);
		gameMetaManage.insertGameMeta(gamemeta);
	}

	public ArrayList<String> getAllGameMeta() {
		GameMetaManage gameMetaManage = new GameMetaManage(context);
		return gameMetaManage.getAllGameMeta();
	}

	public boolean isGame(String packagename) {
		GameMetaManage gameMetaManage = new GameMetaManage(context);
		return gameMetaManage.isGame(packagename);
	}
	
	public void deleteNoScanApp(ArrayList<String> packeagenames) {
		GameMetaManage gameMetaManage = new GameMetaManage(context);
		gameMetaManage.deleteNoScanApp(packeagenames);
	}
	public void insertNOScanApp(String packagename){
		GameMetaManage gameMetaManage = new GameMetaManage(context);
		gameMetaManage.insertNOScanApp(packagename);
	}
	public void deleteNoScanApp(String packeagenames) {
		GameMetaManage gameMetaManage = new GameMetaManage(context);
		gameMetaManage.deleteNoScanApp(packeagenames);
	}

	public ArrayList<String> getAllNOScanApp() {
		GameMetaManage gameMetaManage = new GameMetaManage(context);
		return gameMetaManage.getAllNOScanApp();
	}
	
	/**
	 * gpamepie Table
	 * 
	 * @param game
	 */
	public void inserGamePie(GamePie game) {
		GamePieManage gamePieManage = new GamePieManage(context);
		gamePieManage.inserGamePie(game);
	}

	public void inserGameMeta(ArrayList<String> gamemeta) {
		GameMetaManage gameMetaManage = new GameMetaManage(context);
		gameMetaManage.insertGameMeta(gamemeta);
	}

	/**
	 * 保存远程游戏列表：新的包名写入gamemeta，已安装的写入gamepie
	 * @param gamemetas
	 */
	public void inserGameMetaFromRomate(ArrayList<String> gamemetas) {
		// Names already in gamemeta are skipped for that table only, and each name is still looked
		// up as an installed app. A name repeated in gamemetas that is not yet stored goes into
		// newGameMeta each time it appears.
		ArrayList<String> allGameMeta = getAllGameMeta();
		ArrayList<String> newGameMeta = new ArrayList<String>();
		ArrayList<GamePie> gamePies = new ArrayList<GamePie>();
		for (String gamemeta : gamemetas) {
			if (!allGameMeta.contains(gamemeta)) {
				newGameMeta.add(gamemeta);
			}
			// Null when the package is not installed, is a system app or is this app. E.g. remote
			// list [a, b] with only a installed gives pies [a], and both names go to gamemeta if
			// unseen.
			GamePie gamePie = infoGameinfo(gamemeta);
			if (gamePie != null) {
				gamePies.add(gamePie);
			}
		}
		// Pies are written before the new meta names, and both calls are made even when a list is
		// empty.
		inserGamePie(gamePies);
		insertGameMeta(newGameMeta);
	}

	public void inserGameMeta(String gamemeta) {
		GameMetaManage gameMetaManage = new GameMetaManage(context);
		gameMetaManage.insertGameMeta(gamemeta);
	}

	public void inserGamePie(ArrayList<GamePie> gamePies) {
		GamePieManage gamePieManage = new GamePieManage(context);
		gamePieManage.inserGamePie(gamePies);
	}

	public void updateIsShow(String packagename) {
		GamePieManage gamePieManage = new GamePieManage(context);
		gamePieManage.updateIsShow(packagename);
	}

	public ArrayList<GamePie> getAllGamePie() {
		GamePieManage gamePieManage = new GamePieManage(context);
		return gamePieManage.getAllGamePie();
	}

	public void deleteGamePie(String packagename) {
		GamePieManage gamePieManage = new GamePieManage(context);
		gamePieManage.deleteGamePie(packagename);
	}

	private ArrayList<String> getAllGamePiePackageName() {
		GamePieManage gamePieManage = new GamePieManage(context);
		return gamePieManage.getAllGamePiePackageName();
	}

	/**
	 * Saves the record, then sets the package's show flag and shows the success toast, so each
	 * saved record gives one toast.
	 */
	public void insertGamePieRecord(GamePieRecord gamePieRecord) {
		GamePieRecordManage gamePieRecordManage = new GamePieRecordManage(
				context);
		gamePieRecordManage.insertGamePieRecord(gamePieRecord);
		updateIsShow(gamePieRecord.packagename);
		showSuccessToast();
	}

	public ArrayList<GamePieRecord> getAllGamePieRecord() {
		GamePieRecordManage gamePieRecordManage = new GamePieRecordManage(
				context);
		return gamePieRecordManage.getAllGamePieRecord();
	}

	/**
	 * Stores gamelist minus every package in the game-pie table; the removal edits the caller's
	 * list in place, so the caller sees the shortened list afterwards.
	 */
	public void insertCleanList(ArrayList<String> gamelist) {
		CleanListManage cleanListManage = new CleanListManage(context);
		ArrayList<String> gamepielist = getAllGamePiePackageName();

		for (int i = 0; i < gamepielist.size(); i++) {
			// ArrayList.remove(Object) drops only the first match, so the loop repeats until none
			// is left: gamelist [a, b, a] with pies [a] becomes [b].
			while (gamelist.contains(gamepielist.get(i))) {
				gamelist.remove(gamepielist.get(i));
			}
		}
		cleanListManage.insertCleanList(gamelist);
	}

	public void deleteClean(String packagename) {
		CleanListManage cleanListManage = new CleanListManage(context);

		cleanListManage.deleteClean(packagename);
	}

	public ArrayList<String> getCleanList() {
		CleanListManage cleanListManage = new CleanListManage(context);
		return cleanListManage.getCleanList();
	}

	/**
	 * Builds a GamePie from the installed package, leaving id at 0 and setting isshow true.
	 * Returns null for a system app, for this app itself, or when the package is not installed, in
	 * which case the exception is printed, not thrown.
	 */
	public GamePie infoGameinfo(String packagename) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packa = null;
		GamePie gamePie = new GamePie();
		try {
			packa = pm.getPackageInfo(packagename, 0);
			if ((packa.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| packa.packageName.equals(context.getPackageName())) {
				gamePie = null;
			} else {
				gamePie.name = packa.applicationInfo.loadLabel(pm).toString();
				gamePie.packagename = packa.packageName;
				gamePie.icon = packa.applicationInfo.loadIcon(pm);
				gamePie.isshow = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			gamePie = null;
		}
		return gamePie;
	}

	/**
	 * 保存记录成功提示
	 */
	public void showSuccessToast() {
		// Uses the centred custom view from toast_layout instead of a text toast; Toast needs a
		// thread with a Looper, so callers must be on one.
		Toast toast = new Toast(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View toastView = inflater.inflate(R.layout.toast_layout, null);
		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0,
				0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 开始记录：更新显示标记，请求位置以保存游戏记录，并清理其他正在运行的程序
	 * @param context 
	 * @param packagename 包名
	 */
	public static void recordApp(Context context,String packagename){
		final GameManage gameManage = new GameManage(context);
		// The flag is set at once, before any location arrives, and the listener sets it again
		// when it saves.
		gameManage.updateIsShow(packagename);					
        // Minimum time 0 and distance 0 ask for fixes as fast as the provider gives them. The
        // listener unregisters after the first one, so each call saves at most one record, and
        // none if no fix ever comes.
        LocationManagerProxy.getInstance(context).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new MyLocationListener(packagename, context));
        // Runs right after the request without waiting for the fix, ending the other running apps
        // but not packagename.
        RamClean ramClean = new RamClean();
        ramClean.killProcess(context, packagename);
	}
	
	/**
	 * Turns the first location fix into a play record for packagename, then stops updates.
	 */
	static class MyLocationListener implements LocationListener {

		private String packagename;
		private Context context;
		public MyLocationListener(String packagename,Context context) {
			this.packagename = packagename;
			this.context = context;
		}

		@Override
		public void onLocationChanged(Location location) {
			// starttime is when the fix arrives, not when recordApp ran.
			GamePieRecord gamePieRecord = new GamePieRecord();
			gamePieRecord.latitude = location.getLatitude();
			gamePieRecord.longitude = location.getLongitude();
			gamePieRecord.packagename = packagename;
			gamePieRecord.starttime = System.currentTimeMillis();
			GameManage gameManage = new GameManage(context);
			gameManage.insertGamePieRecord(gamePieRecord);
			// Removing this listener and destroying the proxy stop further fixes; without this,
			// each later fix would insert another record and show another toast.
			LocationManagerProxy mLocationManagerProxy = LocationManagerProxy.getInstance(context);
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

}
