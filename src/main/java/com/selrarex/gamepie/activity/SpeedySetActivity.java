/*
 * Lists installed apps for selection. onCreate shows a progress dialog and starts DataInitThread,
 * which converts each package from PackageScanner into a GamePie in pieList and then messages the
 * handler. The handler runs on the main thread, builds the list view and adapter over pieList and
 * hides the progress dialog, so the list is read only after the background thread has filled it.
 */
package com.selrarex.gamepie.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrarex.gamepie.R;
import com.selrarex.gamepie.bean.GamePie;
import com.selrarex.gamepie.business.PackageScanner;
import com.selrarex.gamepie.view.SpeedySetAdapter;

import java.util.ArrayList;

public class SpeedySetActivity extends BaseActivity {
	private ListView selectListView;
	/**
	 * Filled only by DataInitThread before it sends its message; the adapter wraps this same list.
	 */
	private ArrayList<GamePie> pieList = new ArrayList<GamePie>();
	private SpeedySetAdapter adpter;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initView();
			dismissProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_speedy_set);
		initActionBar(true, getString(R.string.speedy_set_title));

		showProgressDialog();
		new DataInitThread().start();
	}

	private void initView() {
		selectListView = (ListView) findViewById(R.id.activity_speedy_set_listview);
		// The empty view appears when the scan found no apps.
		selectListView.setEmptyView(findViewById(R.id.activity_speedy_set_listview_empty_view));
		adpter = new SpeedySetAdapter(this, pieList);
		selectListView.setAdapter(adpter);
		selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter records the tapped position, and that row's selection mark fades in.
				adpter.selectItem(position);
				view.findViewById(R.id.speedy_set_item_select).startAnimation(
						AnimationUtils.loadAnimation(SpeedySetActivity.this,
								android.R.anim.fade_in));
			}
		});
	}

	@Override
	protected void OnActionBarBackClick() {
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	class DataInitThread extends Thread {
		private ArrayList<PackageInfo> appList;

		@Override
		public void run() {
			// 取出所有应用列表
			PackageScanner scanner = new PackageScanner(SpeedySetActivity.this);
			final PackageManager manage = getPackageManager();
			appList = scanner.getAppList();
			for (PackageInfo p : appList) {
				GamePie pie = PackageScanner.package2GamePie(p, manage);
				pieList.add(pie);
			}
			handler.sendEmptyMessage(0);
		}
	}
}
