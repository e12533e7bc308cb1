package com.umeng.fb;

import android.app.Activity;
import android.content.Intent;

import com.umeng.fb.util.FeedBackListener;

import java.util.Map;

/**
 * Small working replacement for Umeng's feedback service: opens FeedbackActivity, which keeps the
 * feedback and the contact map on the device instead of sending them.
 */
public class UMFeedbackService {
    static FeedBackListener feedBackListener;
    static boolean goBackButtonVisible;
    /** the contact map last given, or null until one is given or read back from the device */
    static Map<String, String> contactMap;

    public static void setFeedBackListener(FeedBackListener listener) {
        feedBackListener = listener;
    }

    public static void setGoBackButtonVisible() {
        goBackButtonVisible = true;
    }

    public static void openUmengFeedbackSDK(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    public static void setContactMap(Map<String, String> contact) {
        contactMap = contact;
    }
}
