package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Small working replacement for Umeng's update service. The update source is the URL in the system
 * property "update.url": a properties file with version_code, version, path (the apk's URL) and
 * target_size (its bytes). The check runs in the background; its answer goes, on the main thread,
 * to the listener set at that time. There is no popup of its own.
 */
public class UmengUpdateAgent {
    public static final String SOURCE_PROPERTY = "update.url";
    private static boolean updateOnlyWifi = true;
    private static UmengUpdateListener updateListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(final Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final UpdateResponse response = new UpdateResponse();
                final int status = check(context, response);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (updateListener != null) {
                            updateListener.onUpdateReturned(status, status == 0 ? response : null);
                        }
                    }
                });
            }
        }.start();
    }

    private static int check(Context context, UpdateResponse response) {
        if (updateOnlyWifi) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                return 2;
            }
        }
        String source = System.getProperty(SOURCE_PROPERTY);
        if (source == null) {
            return 3;
        }
        try {
            Properties properties = new Properties();
            InputStream in = new URL(source).openStream();
            properties.load(in);
            in.close();
            response.version = properties.getProperty("version");
            response.path = properties.getProperty("path");
            response.target_size = properties.getProperty("target_size");
            int latest = Integer.parseInt(properties.getProperty("version_code"));
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return latest > installed ? 0 : 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        }
    }
}
