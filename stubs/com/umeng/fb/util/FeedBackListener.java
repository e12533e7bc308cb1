package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

/**
 * Replacement for Umeng's feedback callbacks: called when the feedback screen opens and on submit.
 */
public interface FeedBackListener {
    void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);

    void onSubmitFB(Activity activity);
}
