/*
 * Lists installed non-system packages other than this app, and turns a PackageInfo into a GamePie.
 * getAppList is the base scan, getPackageNameList maps its result to names, and GameScanner
 * filters it further.
 */
package com.selrarex.gamepie.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selrarex.gamepie.bean.GamePie;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描手机中的包
 */
public class PackageScanner {
	protected Context mContext;

	public PackageScanner(Context context) {
		mContext = context;
	}

	/**
	 * 扫描非系统应用
	 * 
	 * @return 返回非系统应用的一个列表
	 */
	public ArrayList<PackageInfo> getAppList() {
		ArrayList<PackageInfo> packages = new ArrayList<PackageInfo>();
		// Flags 0 asks for no extra package details, which is enough for the system-flag and name
		// checks below.
		List<PackageInfo> installpkgs = mContext.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < installpkgs.size(); i++) {
			PackageInfo packa = installpkgs.get(i);
			// 判断系统/非系统应用
			if ((packa.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| packa.packageName.equals(mContext.getPackageName())) {
				continue;
			} else {
				packages.add(packa);
			}
		}
		return packages;
	}

	
	/**
	 * 扫描非系统应用的包名列表
	 * @return
	 */
	public ArrayList<String> getPackageNameList(){
		ArrayList<String> packages=new ArrayList<String>();
		ArrayList<PackageInfo> packageInfos=getAppList();
		for (PackageInfo packageInfo:packageInfos) {
			packages.add(packageInfo.packageName);
		}
		return packages;
	}
	/**
	 * 从PacketInfo得到GamePie对象
	 * @param packageInfo 
	 * @param packageManager 传一个就好，扫描的时候缺省为manage是context.getpackageManage
	 * @return
	 */
	public static GamePie package2GamePie(PackageInfo packageInfo,
			PackageManager packageManager) {
		// Static, so callers can convert without a scanner. id stays 0, isshow is always true, and
		// label and icon are loaded through the given packageManager.
		GamePie gamePie = new GamePie();
		gamePie.name = packageInfo.applicationInfo.loadLabel(packageManager)
				.toString();
		gamePie.icon = packageInfo.applicationInfo.loadIcon(packageManager);
		gamePie.packagename = packageInfo.packageName;
		gamePie.isshow = true;
		return gamePie;
	}

}
