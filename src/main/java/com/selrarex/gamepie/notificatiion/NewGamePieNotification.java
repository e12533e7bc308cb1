/*
 * Posts one status-bar notification announcing a newly found game, drawn with a custom RemoteViews
 * layout that shows the game's icon, its name, a fixed message and the current time, and can
 * remove it again. show builds the notification and stores it in the static field, then initView
 * fills that notification's content view, so initView depends on show having run first. Posting
 * and cancelling both use the same id, so each new show replaces the previous notification instead
 * of adding another.
 */
package com.selrarex.gamepie.notificatiion;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RemoteViews;

import com.selrarex.gamepie.R;
import com.selrarex.gamepie.activity.MainActivity;
import com.selrarex.gamepie.bean.GamePie;
import com.selrarex.gamepie.utils.PieUtils;

public class NewGamePieNotification {
	/**
	 * Shared id for notify and cancel, which is what lets cancel remove the notification that show
	 * posted.
	 */
	private static final int STATUS_NOTIFICATION = 3;
	private NotificationManager manager;
	private static Notification notification;
	private Context context;

	public NewGamePieNotification(Context context) {
		this.context = context;
	}

	public void show(GamePie pie) {
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.notification_shot);
		// Tapping the notification opens MainActivity; with FLAG_UPDATE_CURRENT an existing
		// pending intent with request code 0 is reused and its extras are updated.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, pie.name,
				System.currentTimeMillis());
		// FLAG_AUTO_CANCEL makes the system remove the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentView = remoteView;
		notification.contentIntent = pendingIntent;
		initView(pie);
		if (manager != null && notification != null) {
			manager.notify(STATUS_NOTIFICATION, notification);
		}
	}

	private void initView(GamePie pie) {
		// The cast requires pie.icon to be a BitmapDrawable; any other Drawable type throws
		// ClassCastException here.
		BitmapDrawable bd = (BitmapDrawable) pie.icon;
		notification.contentView.setImageViewBitmap(
				R.id.notification_shot_icon, bd.getBitmap());
		notification.contentView.setTextViewText(R.id.notification_game_name,
				pie.name);
		notification.contentView.setTextViewText(
				R.id.notification_notice_to_main, "发现新游戏，已加入游戏派");
		notification.contentView.setTextViewText(R.id.notification_time,
				PieUtils.getNowTime());

	}

	/**
	 * 取消发送的通知
	 */
	public void cancel() {
		// The manager is fetched again here, so cancel also works on an instance whose show was
		// never called.
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancel(STATUS_NOTIFICATION);
		}
	}

}
