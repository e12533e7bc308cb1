/*
 * Finds games among installed apps and lists running packages that may be ended. getGameList keeps
 * non-system, launchable apps whose package GameManage finds in the gamemeta table. getRunAPP
 * walks the running processes and skips this app, names caught by the system-like substring tests,
 * and packages flagged in the ignored-app preferences.
 */
package com.selrarex.gamepie.business;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selrarex.gamepie.bean.GamePie;
import com.selrarex.gamepie.storage.file.IgnoredAppFile;
import com.selrarex.gamepie.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class GameScanner extends PackageScanner {
	private Context context;

	public GameScanner(Context context) {
		super(context);
		this.context = context;
	}

	public boolean isGame(String packagename) {
		GameManage gameManage = new GameManage(context);
		return gameManage.isGame(packagename);
	}

	/**
	 * Label and icon are loaded for every non-system app before filtering, so the cost grows with
	 * all installed apps, not only games.
	 */
	public ArrayList<GamePie> getGameList() {
		PackageManager pManager = context.getPackageManager();
		ArrayList<PackageInfo> packageInfos = getAppList();
		ArrayList<GamePie> gamePies = new ArrayList<GamePie>();

		for (PackageInfo packageinfo : packageInfos) {
			GamePie gamePie = package2GamePie(packageinfo,
					context.getPackageManager());
			// An app with no launch intent is dropped even if gamemeta lists it, and each isGame
			// call opens its own storage manager.
			if (pManager.getLaunchIntentForPackage(gamePie.packagename) != null
					&& isGame(gamePie.packagename)) {
				gamePies.add(gamePie);
			}
		}

		return gamePies;
	}

	/**
	 * 正在运行、不在ignoredPkgs中且不属于以下类别的程序，返回一个包名列表 <pre>
	 * 1.launcher
	 * 2.desk
	 * 3.android
	 * 4.系统软件
	 * 5.自身
	 * </pre>
	 * 
	 * @param activity
	 * @return
	 */
	public ArrayList<String> getRunAPP(Context activity) {

		ActivityManager am = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		// When this is null, an empty list is returned.
		List<ActivityManager.RunningAppProcessInfo> procList = am
				.getRunningAppProcesses();
		ArrayList<String> packageList = new ArrayList<String>();
		if (procList != null) {
			try {
				for (ActivityManager.RunningAppProcessInfo ps:procList) {
					// Every package in each process is checked and nothing removes duplicates, so
					// a package listed in several processes appears more than once.
					for (String packageName:ps.pkgList) {

						// The substring tests are broad, so any name containing e.g. home or input
						// is skipped. A package is also skipped when the ignored-app preference
						// file holds true for its name.
						if (!packageName.equals(activity.getPackageName())
								&& (!packageName.contains("launcher"))
								&& (!packageName.contains("home"))
								&& (!packageName.contains("desk"))
								&& (!packageName.contains("com.android"))
								&& (!packageName.equals("com.android.phone"))
								&& (!packageName.contains("input"))
								&& (!packageName.contains("keybroad"))
								&& (!packageName.contains("telephony"))
								&& (!packageName.contains("system"))
								&& (!packageName.startsWith("android"))
								&& (!packageName.contains("clock"))
								&& !SharedPreferenceUtil.getBooleanParam(
										activity, IgnoredAppFile.FILENAME,
										packageName)) {
							packageList.add(packageName);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return packageList;
	}
}
