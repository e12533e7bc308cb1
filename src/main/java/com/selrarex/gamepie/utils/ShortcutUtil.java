/*
 * Adds or removes a home-screen shortcut by launcher broadcast. Both build the same name and
 * target, LoadingActivity as a launcher entry, so the two broadcasts describe the same shortcut.
 */
package com.selrarex.gamepie.utils;

import android.content.Context;
import android.content.Intent;

import com.selrarex.gamepie.R;
import com.selrarex.gamepie.activity.LoadingActivity;

/**
 * 桌面快捷方式
 */
public class ShortcutUtil {
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    public static void addShortcut(Context context) {
        Intent shortcut = shortcutIntent(context, ACTION_INSTALL_SHORTCUT);
        // False asks the launcher not to add a second shortcut with this name.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
        context.sendBroadcast(shortcut);
    }

    public static void delShortcut(Context context) {
        context.sendBroadcast(shortcutIntent(context, ACTION_UNINSTALL_SHORTCUT));
    }

    /**
     * 打开LoadingActivity的快捷方式
     */
    private static Intent shortcutIntent(Context context, String action) {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // The explicit class makes the shortcut open LoadingActivity whatever else the intent
        // carries.
        launch.setClass(context, LoadingActivity.class);
        Intent shortcut = new Intent(action);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        return shortcut;
    }
}
