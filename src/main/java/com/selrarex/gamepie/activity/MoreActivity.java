/*
 * Settings screen that toggles a stored floating-window flag, opens the speed settings screen, the
 * feedback screen and an about dialog, and runs an update check. When the update agent reports a
 * new version, a dialog offers the download. Accepting it opens a progress dialog and starts a
 * DownloadThread that streams the package to external storage and posts byte counts to
 * downloadHandler for the progress bar. The file is installed only if its package name and
 * signatures match the running app. The flag is read in onResume, flipped by clicks and written
 * back in onPause; a rightward fling or the action bar back closes the screen.
 */
package com.selrarex.gamepie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrarex.gamepie.R;
import com.selrarex.gamepie.storage.file.SystemConfig;
import com.selrarex.gamepie.utils.Download;
import com.selrarex.gamepie.utils.FileUtils;
import com.selrarex.gamepie.utils.PieUtils;
import com.selrarex.gamepie.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	/** 加速设置 , 浮窗设置 , 检查更新 , 推荐好游 , 评价作者 , 关于 , 意见反馈 */
	private LinearLayout reconmandOur, evaluateOur;
	private LinearLayout speedySet, floatViewSwitch, checkUpdate, about,
			feedBack;
	private TextView floatView, versionCode;

	private AlertDialog moreDialog;
	private AlertDialog updateDialog, progressDialog;
	// progressDialog
	private ProgressBar alertProgressBar;
	private TextView alertTextView;

	/**
	 * Expected package size in bytes, parsed from the update response's target_size when the user
	 * accepts the update; it is the divisor for the percentage shown in downloadHandler.
	 */
	private int max = 0;
	/**
	 * In-memory floating-window flag: loaded from preferences in onResume, flipped by the switch
	 * row, saved in onPause.
	 */
	private boolean floatViewStatus = false;

	/**
	 * Created with the activity on the main thread, so messages posted by DownloadThread are
	 * handled on the UI thread where the dialog views may be touched; arg1 carries the total bytes
	 * written so far.
	 */
	Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			alertProgressBar.setProgress(msg.arg1);
			// The 100L makes the product a long, so large sizes do not overflow int: with max
			// 40,000,000 and arg1 30,000,000, the product 3,000,000,000 is past int range, and the
			// result shown is 75.
			alertTextView.setText(String.format(
					getString(R.string.alert_download_progress_txt),
					(msg.arg1 * 100L / max)));
			// The dialog closes only when the byte count equals max exactly.
			if (msg.arg1 == max) {
				progressDialog.dismiss();
			}
		}
	};

	/** 下载失败：关闭进度框并提示 */
	Runnable downloadFailed = new Runnable() {
		@Override
		public void run() {
			progressDialog.dismiss();
			Toast.makeText(MoreActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
		}
	};

	/** 更新回调对象 */
	UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 0: // has update
				showUpdateDialog(updateInfo);
				break;
			case 1: // has no update
				Toast.makeText(MoreActivity.this, "没有更新", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2: // none wifi
				Toast.makeText(MoreActivity.this, "没有wifi连接， 只在wifi下更新",
						Toast.LENGTH_SHORT).show();
				break;
			case 3: // time out
				Toast.makeText(MoreActivity.this, "网络联接不成功，请确认联网成功后再试",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		// The detector must exist before any touch arrives, since onTouchEvent hands every event
		// to it.
		gestureDetector = new GestureDetector(this, onGestureListener);
		initView();
	}

	/**
	 * Looks up each row and label, routes row clicks to onClick, which dispatches on the view id,
	 * and appends the version name from PieUtils to the version label text.
	 */
	private void initView() {
		// actionbar相关
		initActionBar(true, getString(R.string.more_title));
		// 初始化控件
		floatViewSwitch = (LinearLayout) findViewById(R.id.more_float_view_switch_btn);
		speedySet = (LinearLayout) findViewById(R.id.more_speedy_set_btn);
		checkUpdate = (LinearLayout) findViewById(R.id.more_check_update_btn);
		about = (LinearLayout) findViewById(R.id.more_about_btn);
		reconmandOur = (LinearLayout) findViewById(R.id.more_reconmand_our_btn);
		evaluateOur = (LinearLayout) findViewById(R.id.more_evaluate_our_btn);
		feedBack = (LinearLayout) findViewById(R.id.more_feed_back_btn);
		floatView = (TextView) findViewById(R.id.more_float_view_switch);
		versionCode = (TextView) findViewById(R.id.more_version_code);

		floatViewSwitch.setOnClickListener(this);
		speedySet.setOnClickListener(this);
		feedBack.setOnClickListener(this);
		checkUpdate.setOnClickListener(this);
		about.setOnClickListener(this);
		reconmandOur.setOnClickListener(this);
		evaluateOur.setOnClickListener(this);

		versionCode.setText(getString(R.string.more_version_code)
				+ PieUtils.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_float_view_switch_btn:
			// Only the label changes here; the new value reaches preferences in onPause.
			floatViewStatus = !floatViewStatus;
			changeFloatViewStatus(floatViewStatus);
			break;
		case R.id.more_speedy_set_btn:
			Intent intent = new Intent(MoreActivity.this,
					SpeedySetActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right_in,
					R.anim.activity_left_out);
			break;
		case R.id.more_check_update_btn:
			// With auto popup off, the check result is handled by updateListener, which shows a
			// toast or showUpdateDialog.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateListener(updateListener);
			break;
		case R.id.more_feed_back_btn:
			// onResetFB fills the feedback_qq field from the contact map's "contact" entry when a
			// map is given; onSubmitFB stores the field's text back under that same key.
			FeedBackListener listener = new FeedBackListener() {
				@Override
				public void onResetFB(Activity activity,
						Map<String, String> contactMap, Map<String, String> remarkMap) {
					EditText qqText = (EditText) activity.findViewById(R.id.feedback_qq);
					if(contactMap != null) {
						qqText.setText(contactMap.get("contact"));
					}
				}
				@Override
				public void onSubmitFB(Activity activity) {
					EditText qqText = (EditText) activity.findViewById(R.id.feedback_qq);
					Map<String, String> contact = new HashMap<String, String>();
					 contact.put("contact", qqText.getText().toString());
					 UMFeedbackService.setContactMap(contact);
				}
			};
			UMFeedbackService.setFeedBackListener(listener);
			UMFeedbackService.setGoBackButtonVisible();
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case R.id.more_about_btn:
			showMoreDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Persists the flag each time the screen leaves the foreground; onResume reads it back
		// with false as the default.
		SharedPreferenceUtil.saveBooleanParam(this, SystemConfig.FILE_NAME,
				SystemConfig.FLOAT_VIEW, floatViewStatus);
		super.onPause();
	}

	GestureDetector gestureDetector;// 手势监听器
	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Closes the screen when the fling ends to the right of where it started and the
			// horizontal velocity is over 20.
			if (e1.getX() - e2.getX() < 0 && velocityX > 20)// 右滑
			{
				finish();
				overridePendingTransition(R.anim.activity_left_in,
						R.anim.activity_right_out);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns the detector's result, so an event counts as consumed only when the detector
		// reports handling it.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		// Reloads the saved flag and refreshes the label so the display matches storage after
		// returning from another screen.
		floatViewStatus = SharedPreferenceUtil.getBooleanParam(this,
				SystemConfig.FILE_NAME, SystemConfig.FLOAT_VIEW, false);
		changeFloatViewStatus(floatViewStatus);
		super.onResume();
	}

	/** 设置浮窗按钮状态的显示和隐藏 */
	private void changeFloatViewStatus(boolean status) {
		// 更新浮窗状态动画
		floatView.startAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		if (status) {
			// 设置文字颜色
			floatView.setTextColor(getResources().getColor(
					R.drawable.main_title_color));
			floatView.setText("已开启");
		} else {
			// 设置文字颜色
			floatView.setTextColor(Color.GRAY);
			floatView.setText("已关闭");
		}
	}

	/** 显示关于弹出框 */
	private void showMoreDialog() {
		// Built once and reused. show() comes before setContentView because an AlertDialog
		// installs its own layout when first shown, which would replace a view set earlier.
		if (moreDialog == null) {
			moreDialog = new AlertDialog.Builder(this).create();
			moreDialog.show();
			moreDialog.setContentView(R.layout.alert_more_information);
			moreDialog.setCancelable(true);
			TextView version = (TextView) moreDialog
					.findViewById(R.id.alert_more_version_name);
			version.setText(getString(R.string.alert_version_notice_txt)
					+ PieUtils.getVersionName(this));
			Button button = (Button) moreDialog.findViewById(R.id.alert_more_button);
			button.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							moreDialog.dismiss();
						}
					});
		}
		// A reused dialog is shown again only if hidden; on first build it is already showing from
		// the call above.
		if (!moreDialog.isShowing()) {
			moreDialog.show();
		}
	}

	/** 显示更新弹出框 */
	private void showUpdateDialog(final UpdateResponse updateInfo) {
		// Built again for each update result unless it is showing, so the version, path and size
		// are those of the latest response.
		if (updateDialog == null || !updateDialog.isShowing()) {
			updateDialog = new AlertDialog.Builder(this).create();
			updateDialog.show();
			updateDialog.setContentView(R.layout.alert_update_check);
			updateDialog.setCancelable(true);
			TextView title = (TextView) updateDialog
					.findViewById(R.id.alert_update_check_title_tv);
			title.setText(String.format(
					getString(R.string.alert_update_check_title),
					updateInfo.version));
			Button button = (Button) updateDialog.findViewById(R.id.alert_update_check_btn);
			button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// max and the bar maximum are set after showUpdateProgressDialog
							// because alertProgressBar is only looked up inside it.
							updateDialog.dismiss();
							showUpdateProgressDialog(updateInfo.path);
							max = Integer.valueOf(updateInfo.target_size);
							alertProgressBar.setMax(max);
						}
					});
		}
		if (!updateDialog.isShowing()) {
			updateDialog.show();
		}
	}

	/** 显示下载进度条 */
	private void showUpdateProgressDialog(String url) {
		// A fresh dialog and download thread are made per call; cancel both hides the dialog and
		// asks that thread to stop.
		progressDialog = new AlertDialog.Builder(this).create();
		progressDialog.show();
		progressDialog.setContentView(R.layout.alert_download_progress);
		progressDialog.setCancelable(true);
		alertProgressBar = (ProgressBar) progressDialog
				.findViewById(R.id.alert_download_progress_bar);
		alertTextView = (TextView) progressDialog
				.findViewById(R.id.alert_download_progress_tv);
		Button cancelBtn = (Button) progressDialog
				.findViewById(R.id.alert_download_progress_cancel_btn);
		final DownloadThread thread = new DownloadThread(url);
		thread.start();
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.dismiss();
				// The thread checks the flag after each read, so the chunk read at that moment is
				// not written.
				thread.stopDown();
			}
		});
	}

	/** 校验下载的安装包与当前应用包名及签名一致 */
	private boolean hasSameSignature(File apk) {
		// Returns false if the archive can't be parsed, has no signatures or declares another
		// package name. Otherwise it compares the archive's signature array with the installed
		// app's element by element, so count and order must both match.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void OnActionBarBackClick() {
		// Logs float_view_open when the in-memory flag differs from the stored one,
		// float_view_close otherwise, then closes with the reverse slide.
		if(floatViewStatus != SharedPreferenceUtil.getBooleanParam(this,
				SystemConfig.FILE_NAME, SystemConfig.FLOAT_VIEW, false)) {
			MobclickAgent.onEvent(this, "float_view_open");
		}else {
			MobclickAgent.onEvent(this, "float_view_close");
		}
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	class DownloadThread extends Thread {
		private String url;
		/**
		 * Volatile so the false written by stopDown on the UI thread is seen by the download loop.
		 */
		private volatile boolean flag = true;

		public DownloadThread(String url) {
			this.url = url;
		}

		public void stopDown() {
			flag = false;
		}

		@Override
		public void run() {
			int all = 0;
			int result = 0;
			// A fixed path at the external storage root; FileOutputStream opens it without append,
			// so an existing file is overwritten from the start.
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/gamepie.apk");
			HttpURLConnection conn = null;
			DataInputStream dis = null;
			DataOutputStream dos = null;
			try {
				URL url = new URL(this.url);
				conn = (HttpURLConnection) url.openConnection();
				// Read timeout of 300,000 ms.
				conn.setReadTimeout(5 * 60 * 1000);
				conn.setDoInput(true);
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					if (!file.exists()) {
						file.createNewFile();
					}
					dis = new DataInputStream(
							conn.getInputStream());
					dos = new DataOutputStream(
							new BufferedOutputStream(new FileOutputStream(file)));
					byte buf[] = new byte[1024];
					while (true) {
						int size = dis.read(buf);
						// read returns -1 at end of stream. Example: reads of 1024, 1024 and 452
						// bytes post totals of 1024, 2048 and 2500.
						if (size <= 0) {
							break;
						}
						// On cancel the thread returns at once, closing the partial file and never
						// installing.
						if (!flag) {
							return;
						}
						dos.write(buf, 0, size);
						all += size;
						Message m = new Message();
						m.arg1 = all;
						downloadHandler.sendMessage(m);
					}
					// Closing flushes the buffered stream, so the whole package is on disk before
					// the signature check reads it.
					dos.close();
					dis.close();
				} else {
					// A non-200 response skips installation and posts no failure toast.
					result = 1;
				}
				// Installation happens only after a full download and a matching signature; a
				// mismatch ends with no message.
				if (result == 0 && hasSameSignature(file))
					Download.installFile(file, MoreActivity.this);
			} catch (FileNotFoundException e) {
				// Any I/O failure, including an unwritable target file, posts downloadFailed to
				// the UI thread to close the dialog and show a toast.
				e.printStackTrace();
				runOnUiThread(downloadFailed);
			} catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(downloadFailed);
			} finally {
				// Runs on every exit, including the cancel return and exceptions.
				FileUtils.close(dos);
				FileUtils.close(dis);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
