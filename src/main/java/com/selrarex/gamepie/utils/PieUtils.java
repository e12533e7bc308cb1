/*
 * Static helpers that read the running app's own package data and the clock: the version name and
 * code from PackageManager, manifest meta-data values, and the current hour and minute. Each
 * method asks PackageManager again on every call and falls back to an empty, zero or null result
 * when the package lookup fails.
 */
package com.selrarex.gamepie.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PieUtils {

    /**
     * 获取当前applicationz 的版本名称
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Concatenating with "" yields the text "null" when the manifest declares no version
            // name.
            versionName = pi.versionName + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取当前applicationz 的版本号
     */
    public static int getVersionCode(Context context) {
        // 0 is returned when the package lookup fails.
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获得当前系统的时分
     *
     * @return :当前的时间:如10:10
     */
    @SuppressLint("SimpleDateFormat")
    public static String getNowTime() {
        // HH is the 24-hour field, so 9:05 pm formats as "21:05".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String time = formatter.format(curDate);
        return time;
    }

    /**
     * 获取清单文件的key
     *
     * @param context 应用程序上下文
     * @param keyName key
     * @return value
     */
    public static Object readKey(Context context, final String keyName) {
        // Returns null when the package has no meta-data, the key is absent or the lookup fails;
        // callers must cast the result to the type the manifest value was stored as.
        Object result = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                result = bundle.get(keyName);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return result;
    }
}
