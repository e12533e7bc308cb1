/*
 * Stores each submitted feedback, as JSON with its contact map, in local preferences under the
 * submit time in milliseconds and sends nothing, whereas Umeng's own feedback SDK sends feedback
 * to Umeng's servers.
 */
package com.umeng.fb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The feedback replacement's screen, built from the app's layout umeng_fb_send_feedback, found by
 * name with its ids. A submitted feedback is kept, with its contact, in the preferences file
 * umeng_fb_feedback; the contact map in umeng_fb_contact.
 */
public class FeedbackActivity extends Activity {
    private static final String FEEDBACK_FILE = "umeng_fb_feedback";
    private static final String CONTACT_FILE = "umeng_fb_contact";
    private EditText content;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(resource("layout", "umeng_fb_send_feedback"));
        content = (EditText) findViewById(resource("id", "umeng_fb_content"));
        View back = findViewById(resource("id", "umeng_fb_goback_btn"));
        back.setVisibility(UMFeedbackService.goBackButtonVisible ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(resource("id", "umeng_fb_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        if (UMFeedbackService.contactMap == null) {
            UMFeedbackService.contactMap = new HashMap<String, String>(
                    (Map<String, String>) getSharedPreferences(CONTACT_FILE, MODE_PRIVATE).getAll());
        }
        if (UMFeedbackService.feedBackListener != null) {
            UMFeedbackService.feedBackListener.onResetFB(this, UMFeedbackService.contactMap, null);
        }
    }

    private void submit() {
        String text = content.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (UMFeedbackService.feedBackListener != null) {
            UMFeedbackService.feedBackListener.onSubmitFB(this);
        }
        Map<String, String> contact = UMFeedbackService.contactMap;
        SharedPreferences.Editor contactEditor = getSharedPreferences(CONTACT_FILE, MODE_PRIVATE).edit().clear();
        for (Map.Entry<String, String> entry : contact.entrySet()) {
            contactEditor.putString(entry.getKey(), entry.getValue());
        }
        contactEditor.commit();
        try {
            String feedback = new JSONObject().put("content", text).put("contact", new JSONObject(contact)).toString();
            getSharedPreferences(FEEDBACK_FILE, MODE_PRIVATE).edit()
                    .putString(String.valueOf(System.currentTimeMillis()), feedback).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    private int resource(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
