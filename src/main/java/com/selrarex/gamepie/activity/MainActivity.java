/*
 * Home screen that lays the stored games out as swipeable pages of nine, each a three-column grid,
 * with a page indicator kept in step by the scroll layout's listener. lazyinit rebuilds the pages
 * from GameManage at three points: on create, on each GAME_INFO_CHANGE broadcast, and after the
 * GameFromRomate thread finishes. That thread sends package names to the server and stores the
 * games it picks out. The root view starts invisible and is shown when its entry animation ends,
 * and leaving plays an exit animation before finish. The static showAinimation flag pairs the
 * rotation of the more button on opening MoreActivity with the reverse rotation on return.
 */
package com.selrarex.gamepie.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrarex.gamepie.Constants;
import com.selrarex.gamepie.R;
import com.selrarex.gamepie.bean.GamePie;
import com.selrarex.gamepie.business.GameManage;
import com.selrarex.gamepie.business.PackageScanner;
import com.selrarex.gamepie.notificatiion.NewGamePieNotification;
import com.selrarex.gamepie.storage.file.SystemConfig;
import com.selrarex.gamepie.storage.file.UserMsgFile;
import com.selrarex.gamepie.utils.NetworkUtil;
import com.selrarex.gamepie.utils.ProtocolUtil;
import com.selrarex.gamepie.utils.SharedPreferenceUtil;
import com.selrarex.gamepie.utils.StringUtil;
import com.selrarex.gamepie.view.GamePieAdapter;
import com.selrarex.gamepie.view.PageSelector;
import com.selrarex.gamepie.view.ScrollLayout;
import com.selrarex.gamepie.view.ScrollLayout.PagerChangeListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Message codes for h: SHOW_PROGRESS opens the dialog and DISMISS_PROGRESS closes it.
	 */
	private static final int SHOW_PROGRESS = 1;
	private static final int DISMISS_PROGRESS = 2;

	/**
	 * Static, so it outlives this instance; set when MoreActivity is opened and cleared by
	 * onResume once the return rotation has played.
	 */
	public static boolean showAinimation = false;
	private Button gameMap;
	private Button more;
	private ProgressDialog dialog;
	private ScrollLayout mScroll;
	private PageSelector pageSelector;
	private GamePieChangeReciver changeReciver;
	private LinearLayout mainUnusebg;
	private RelativeLayout maincontent;
	private LinearLayout rootView;
	/**
	 * Games per page: three columns by three rows in each grid.
	 */
	public static final int GAME_NUM = 9;
	private GameManage manage;
	/**
	 * Built while the activity is constructed on the main thread, so it uses the main looper and
	 * worker threads can post UI work through it.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				showProgressDialog();
				break;
			case DISMISS_PROGRESS:
				dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * When true, onDestroy starts a new MainActivity as this one goes away.
	 */
	private boolean reStartActivity = false;
	/**
	 * Guards finishActivity so that repeated back presses or taps start the exit animation only
	 * once.
	 */
	private boolean isAnimation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_main, null);
		setContentView(rootView);
		// Stays hidden until the entry animation set up in initView ends; that animation has a 500
		// ms start offset.
		rootView.setVisibility(View.INVISIBLE);
		MobclickAgent.onError(this);
		changeReciver = new GamePieChangeReciver();
		manage = new GameManage(this);
		// Unregistered in onDestroy; each GAME_INFO_CHANGE broadcast rebuilds the pages.
		registerReceiver(changeReciver, new IntentFilter(Constants.GAME_INFO_CHANGE));
		initView();
		lazyinit();

		// The server lookup runs off the UI thread and ends by posting lazyinit back to it.
		new GameFromRomate().start();

	}

	private void initView() {
		gameMap = (Button) findViewById(R.id.activity_main_game_map_btn);
		more = (Button) findViewById(R.id.activity_main_more_btn);
		mainUnusebg = (LinearLayout) findViewById(R.id.main_unuse_bg);
		maincontent = (RelativeLayout) findViewById(R.id.main_main_content);
		mScroll = (ScrollLayout) findViewById(R.id.activity_main_game_container);
		pageSelector = (PageSelector) findViewById(R.id.activity_main_page_selector);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.game_content_top_in);
		animation.setStartOffset(500);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rootView.setVisibility(View.VISIBLE);
			}
		});
		rootView.startAnimation(animation);
		mScroll.setPagerChangeListener(new PagerChangeListener() {

			@Override
			public void pageChange(int pageIndex) {
				pageSelector.setSelect(pageIndex);
			}

		});

		gameMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rotates -180 degrees around the button's centre; onResume plays the +180
				// rotation when the user comes back.
				RotateAnimation animation = new RotateAnimation(0, -180, more.getWidth() / 2, more.getHeight() / 2);
				animation.setDuration(300);
				more.startAnimation(animation);
				showAinimation = true;
				Intent intent = new Intent(MainActivity.this, MoreActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
			}
		});

		// A tap on the empty area closes the screen just as back does. maincontent below gets an
		// empty click listener, which makes it clickable so it keeps its own taps.
		mainUnusebg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		maincontent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs only after the more button opened MoreActivity; clearing the flag stops the
		// rotation from replaying on later resumes.
		if(showAinimation){
			RotateAnimation animation = new RotateAnimation(0, 180, more.getWidth() / 2, more.getHeight() / 2);
			animation.setDuration(300);
			more.startAnimation(animation);
			showAinimation = false;
		}
		// Coming back to this screen clears the new-game notification.
		new NewGamePieNotification(this).cancel();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the reference means a later dismissProgressDialog finds no dialog and does
		// nothing.
		dialog = null;
		unregisterReceiver(changeReciver);
		if (reStartActivity) {
			Intent intent = new Intent(MainActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}

	private void lazyinit() {
		ArrayList<GridView> viewList = new ArrayList<GridView>();
		ArrayList<GamePie> gameList = manage.getAllGamePie();
		// Clears the old pages first, so a rebuild after a broadcast replaces them rather than
		// appending to them.
		if (mScroll != null) {
			mScroll.removeAllViews();
		}
		// With no games nothing is added, so the scroll layout stays empty and the selector keeps
		// its previous visibility.
		if (!gameList.isEmpty()) {
			// For example, 20 games give pageNum 2 and remaind 2, so three pages of 9, 9 and 2
			// with three dots shown. Exactly 9 games give a single page and hide the selector.
			int pageNum = gameList.size() / GAME_NUM;
			int remaind = gameList.size() % GAME_NUM;
			if (pageNum + (remaind > 0 ? 1 : 0) > 1) {
				pageSelector.setVisibility(View.VISIBLE);
			} else {
				pageSelector.setVisibility(View.GONE);
			}
			// One dot a page, the partial last page included.
			pageSelector.setSelecterNum(remaind > 0 ? pageNum + 1 : pageNum);
			for (int i = 0; i < pageNum; i++) {
				ArrayList<GamePie> pieList = new ArrayList<GamePie>();
				for (int z = 0; z < GAME_NUM; z++) {
					// Full page i takes list indices i*9 through i*9+8.
					pieList.add(gameList.get(i * GAME_NUM + z));
				}
				viewList.add(getGridView(pieList));
			}
			if (remaind != 0) {

				ArrayList<GamePie> pieList = new ArrayList<GamePie>();
				for (int z = 0; z < remaind; z++) {
					// The partial page starts right after the last full page, at index pageNum*9.
					pieList.add(gameList.get(pageNum * GAME_NUM + z));
				}
				viewList.add(getGridView(pieList));
			}
			mScroll.addChildView(viewList);
		}
	}

	private GridView getGridView(final ArrayList<GamePie> list) {
		GamePieAdapter adpter = new GamePieAdapter(this, list);
		GridView child = new GridView(this);
		child.setNumColumns(3);
		child.setAdapter(adpter);
		// A transparent selector hides the grid's default highlight on pressed items.
		child.setSelector(new ColorDrawable(Color.TRANSPARENT));
		child.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}
		});
		return child;
	}

	class GamePieChangeReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			lazyinit();
		}

	}

	/**
	 * Builds a new non-cancelable dialog on each call; only the newest one is held in dialog.
	 */
	protected void showProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载");
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onStop() {
		super.onStop();
		// After onStop, a DISMISS_PROGRESS finds dialog null and dismisses nothing.
		dialog = null;
	}

	protected void dismissProgressDialog() {

		// The null and isShowing checks, plus the catch, keep a late dismiss from throwing out of
		// the handler.
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	/**
	 * Plays the slide-out animation on the root view and finishes only when it ends, so the
	 * content is seen leaving.
	 */
	public void finishActivity() {
		if (!isAnimation) {
			isAnimation = true;
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.game_content_top_out);
			rootView.startAnimation(animation);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					finish();
					// Reset after finish, so the guard blocks only while an exit animation is
					// running.
					isAnimation = false;
				}
			});

		}
	}

	/**
	 * Background sync: when the network is available, it sends package names to the server, which
	 * answers with the indices of the games among them, and stores those games.
	 */
	class GameFromRomate extends Thread {
		private boolean isFirst = true;

		@Override
		public void run() {
			// Without a network the thread ends at once, and the pages keep what is already
			// stored.
			if (NetworkUtil.isNetworkAvailable(MainActivity.this)) {
				String token = SharedPreferenceUtil.getStringParam(MainActivity.this, UserMsgFile.FILENAME, UserMsgFile.TOKEN, "");

				// up to three attempts to obtain a token
				int i = 0;
				while (true) {
					if (!StringUtil.isNull(token)) {
						GameManage manage = new GameManage(MainActivity.this);
						ArrayList<String> appList = new ArrayList<String>();
						// While FIRST_NET_SCAN is false, every installed package from
						// PackageScanner is sent. Once it is true, only packages stored as not yet
						// scanned are sent.
						isFirst = SharedPreferenceUtil.getBooleanParam(MainActivity.this, SystemConfig.FILE_NAME,
								SystemConfig.FIRST_NET_SCAN);
						if (!isFirst) {
							PackageScanner scanner = new PackageScanner(MainActivity.this);
							appList = scanner.getPackageNameList();
						} else {
							appList = manage.getAllNOScanApp();
						}
						ArrayList<String> tempList = new ArrayList<String>();
						List<Integer> resultList = null;
						try {
							// A failed request leaves resultList null. The loop below then stops
							// and the pages are rebuilt from what is stored.
							resultList = ProtocolUtil.GameFromRomate(MainActivity.this, appList);
						} catch (Exception e) {
							e.printStackTrace();
						}
						while (!appList.isEmpty()) {
							if (resultList != null && !resultList.isEmpty()) {
								for (int z = 0; z < resultList.size(); z++) {
									// Each result is an index into appList: results [0, 3] for
									// appList [a, b, c, d] store a and d as games.
									tempList.add(appList.get(resultList.get(z)));
								}
								if (!tempList.isEmpty()) {
									manage.inserGameMetaFromRomate(tempList);
								}
								// The whole sent batch goes to deleteNoScanApp, not just the
								// matches.
								manage.deleteNoScanApp(appList);
								SharedPreferenceUtil.saveBooleanParam(MainActivity.this, SystemConfig.FILE_NAME,
										SystemConfig.FIRST_NET_SCAN, true);
							} else {
								// An empty or missing answer ends the loop without deleting
								// anything from the unscanned list.
								break;
							}
							// The loop repeats until getAllNOScanApp returns an empty list, asking
							// the server again for the rows that are left.
							appList = manage.getAllNOScanApp();
							tempList.clear();
							if (!appList.isEmpty()) {
								try {
									resultList = ProtocolUtil.GameFromRomate(MainActivity.this, appList);
								} catch (Exception e) {
									resultList = null;
									e.printStackTrace();
								}
							}
						}
						// The page rebuild touches views, so it is posted to the UI thread rather
						// than called here.
						runOnUiThread(new Runnable() {
							public void run() {
								lazyinit();
							}
						});
						return;
					} else {
						// No stored token: ask the server for one, and loop to check it at the top
						// of the next pass.
						token = ProtocolUtil.activeToken(MainActivity.this);
					}
					i++;
					// Counts passes. If the token from the third fetch is still empty, the thread
					// ends without syncing.
					if(i == 3 && StringUtil.isNull(token)){
						return;
					}
				}
			}
		}

	}
}
