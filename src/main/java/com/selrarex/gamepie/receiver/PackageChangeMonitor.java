/*
 * Keeps the game tables in line with package installs and removals. On an install, a package
 * already on the clean list, or one arriving before the database-init flag is set, is ignored.
 * Otherwise its info is built; if the local scanner reports a game, it is stored and a
 * notification is shown, and if not, a background thread asks the remote service. A removal that
 * is part of a replacement is ignored; any other removal deletes the package from both the game
 * table and the clean list. Each handled change that gets past the early returns ends by
 * broadcasting GAME_INFO_CHANGE.
 */
package com.selrarex.gamepie.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrarex.gamepie.Constants;
import com.selrarex.gamepie.bean.GamePie;
import com.selrarex.gamepie.business.GameManage;
import com.selrarex.gamepie.business.GameScanner;
import com.selrarex.gamepie.notificatiion.NewGamePieNotification;
import com.selrarex.gamepie.storage.file.SystemConfig;
import com.selrarex.gamepie.storage.file.UserMsgFile;
import com.selrarex.gamepie.utils.NetworkUtil;
import com.selrarex.gamepie.utils.ProtocolUtil;
import com.selrarex.gamepie.utils.SharedPreferenceUtil;
import com.selrarex.gamepie.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PackageChangeMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {	
		// Drops the first 8 characters, which turns a package broadcast's data string of the form
		// package:name into the bare name.
		String packageName = intent.getDataString().substring(8);
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
			GameManage gameManage = new GameManage(context);
			ArrayList<String> list = gameManage.getCleanList();
			// Packages on the clean list are skipped, so they never reach the game table or the
			// remote check.
			if(list.contains(packageName)){
				return;
			}
			//判断是否完成了游戏派数据库的初始化
			if(!SharedPreferenceUtil.getBooleanParam(context, SystemConfig.FILE_NAME, SystemConfig.DATABASE_INIT)){
				return;
			}
			// A null result means no GamePie could be built for this package, so nothing is stored
			// or broadcast.
			GamePie pie=gameManage.infoGameinfo(packageName);
			if(pie==null){
				return;
			}
			
			boolean isGame=new GameScanner(context).isGame(pie.packagename);
			if(isGame){
				gameManage.inserGamePie(pie);
				//新游戏通知
				new NewGamePieNotification(context).show(pie);
			}else {
				//检测-判断游戏实体库
				new GameFromRomate(context, packageName).start();
			}
			// This is sent right away even on the remote branch, so listeners may refresh before
			// the background thread has stored anything.
			context.sendBroadcast(new Intent(Constants.GAME_INFO_CHANGE));
		}
		if(intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)){
			// EXTRA_REPLACING is true when the removal is part of an update, so the package's
			// stored rows are kept.
			boolean isUpdate=intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			if(isUpdate){
				return;
			}
			GameManage manage=new GameManage(context);
			manage.deleteGamePie(packageName);
			manage.deleteClean(packageName);
			context.sendBroadcast(new Intent(Constants.GAME_INFO_CHANGE));
		}
		
	}
     
	/**
	 * Does the remote game check off the receiver's thread. Without a network connection, or when
	 * no token can be obtained, the package is saved to the no-scan list. Otherwise the single
	 * package name is sent for lookup, and the name is stored as game metadata when the lookup
	 * returns at least one index.
	 */
	class GameFromRomate extends Thread{
		private Context context;
		private String packageName;
		private GameManage gameManage;

		public GameFromRomate(Context context,String packageName) {
			this.context = context;
			this.packageName=packageName;
			gameManage=new GameManage(context);
		}
		
		@Override
		public void run() {
			if(!NetworkUtil.isNetworkAvailable(context)){
				//保存未扫描的app
				gameManage.insertNOScanApp(packageName);
				return;
			}
			String token = SharedPreferenceUtil.getStringParam(context, UserMsgFile.FILENAME, UserMsgFile.TOKEN, "");
			int tokenNum=0;
			// At most three activation calls are made: if the stored token is empty and every call
			// returns empty, tokenNum reaches 3 and the loop stops with the token still empty.
			while(StringUtil.isNull(token)){
				token = ProtocolUtil.activeToken(context);
				tokenNum++;
				if(tokenNum==3)break;
			}
			// When three tries give no token, the package is saved as unscanned and no lookup is made.
			if(StringUtil.isNull(token)){
				//保存未扫描的app
				gameManage.insertNOScanApp(packageName);
				return;
			}
			
			GameManage manage=new GameManage(context);
			ArrayList<String> list=new ArrayList<String>();
			list.add(packageName);
			
			//判断游戏实体库
			List<Integer> gameIndeces=null;
			try {
				// If this throws, gameIndeces stays null, so after the package is saved as
				// unscanned the check below skips the insert.
				gameIndeces = ProtocolUtil.GameFromRomate(context,list);
			} catch (Exception e) {
				//保存未扫描的app
				gameManage.insertNOScanApp(packageName);
				e.printStackTrace();
			}
			
			// list always holds exactly the one package name here, so the insert is decided by
			// whether the remote call returned any index.
			if(gameIndeces!=null&&!gameIndeces.isEmpty()&&!list.isEmpty()){
				manage.inserGameMetaFromRomate(list);
			}
		}

	}
}
