package com.selrarex.gamepie.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.selrarex.gamepie.R;

/**
 * Base of the app's screens: the progress dialog, driven through h, and the action bar that the
 * screen's layout includes.
 */
public abstract class BaseActivity extends Activity {

	private static final int SHOW_PROGRESS = 1;
	static final int DISMISS_PROGRESS = 2;

	private ProgressDialog dialog;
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
	 * Fills the included action bar: its title, and a back button that calls OnActionBarBackClick.
	 */
	protected void initActionBar(boolean showBack, String title) {
		((TextView) findViewById(R.id.action_bar_title)).setText(title);
		View back = findViewById(R.id.action_back_btn);
		back.setVisibility(showBack ? View.VISIBLE : View.GONE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnActionBarBackClick();
			}
		});
	}

	protected abstract void OnActionBarBackClick();

	protected void showProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载");
		dialog.setCancelable(false);
		dialog.show();
	}

	protected void dismissProgressDialog() {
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
}
