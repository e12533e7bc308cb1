package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics (no served version has onError): records nothing and sends
 * nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onError(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
