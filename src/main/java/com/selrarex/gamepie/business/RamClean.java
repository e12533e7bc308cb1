/*
 * Ends running apps other than the chosen one, then saves what was running to the clean list. Root
 * is requested once; with it each package is stopped by a shell service call, falling back to
 * killBackgroundProcesses on an exception, and without it killBackgroundProcesses is used.
 */
package com.selrarex.gamepie.business;

import android.app.ActivityManager;
import android.content.Context;

import com.selrarex.gamepie.utils.ShellCommand;

import java.util.ArrayList;

/**
 * 内存清理
 * 
 */
public class RamClean {
	/**
	 * 杀进程
	 * 
	 * @param context
	 * @param selectApp
	 */
	public void killProcess(Context context,String selectApp) {
		boolean isSu = false;
		ShellCommand shellCommand = ShellCommand.getInstance(context);
		// Asked once before the loop, so the answer picks the path for every package.
		isSu = shellCommand.requestSu();
		GameScanner runApp = new GameScanner(context);
		ArrayList<String> runlist = runApp.getRunAPP(context);
		for (String packageName:runlist) {
			// The chosen app is left running, and a name repeated in runlist is handled each time
			// it appears.
			if (!packageName.equals(selectApp)) {
				if (isSu) {
					try {
						String commands = "service call activity 79 s16 \""
								+ packageName + "\"";
						shellCommand.runAsRoot(commands);
					} catch (Exception e) {
						e.printStackTrace();
						ActivityManager am = (ActivityManager) context
								.getSystemService(Context.ACTIVITY_SERVICE);
						am.killBackgroundProcesses(packageName);
					}
				} else {

					ActivityManager am = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);
					am.killBackgroundProcesses(packageName);
				}
			}
		}
		// runlist still holds selectApp, and insertCleanList removes game-pie packages from it in
		// place before storing.
		GameManage gameManage = new GameManage(context);
		gameManage.insertCleanList(runlist);
	}

}
