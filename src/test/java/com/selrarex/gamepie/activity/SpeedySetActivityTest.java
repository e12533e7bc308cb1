/*
 * Checks that SpeedySetActivity shows a progress dialog while it lists the installed apps, then
 * closes it, and that tapping a row switches it between clean and ignore, stored as one boolean
 * per package in the "ignoredPkgs" preference file. It also checks that GameScanner.getRunAPP
 * leaves an ignored package out of the running apps it returns.
 */
package com.selrarex.gamepie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.selrarex.gamepie.Device;
import com.selrarex.gamepie.R;
import com.selrarex.gamepie.business.GameScanner;
import com.selrarex.gamepie.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpeedySetActivityTest {

    @Test
    public void theInstalledAppsAreListedAndATapSwitchesCleanAndIgnore() throws Exception {
        Device.install("com.example.browser", "Browser", true);
        Device.install("com.example.music", "Music", true);
        SpeedySetActivity speedy = Robolectric.buildActivity(SpeedySetActivity.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is the latest dialog right after setup, so it is shown before the
        // list is ready.
        assertTrue(progress instanceof ProgressDialog);

        final ListView list = speedy.findViewById(R.id.activity_speedy_set_listview);
        // Polls until the adapter is set and both installed apps have row views.
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2));
        assertFalse(progress.isShowing());
        // The row order is not fixed, so Browser's position is found from its name: 0 if it is the
        // first row, otherwise 1.
        int browser = "Browser".equals(((TextView) list.getChildAt(0).findViewById(R.id.speedy_set_item_appname)).getText().toString()) ? 0 : 1;
        TextView state = list.getChildAt(browser).findViewById(R.id.speedy_set_item_select);
        assertEquals("清理", state.getText().toString());

        list.performItemClick(list.getChildAt(browser), browser, browser);
        // Runs the list refresh posted after the tap; the row is looked up again so the new text
        // is read.
        ShadowLooper.idleMainLooper();
        state = list.getChildAt(browser).findViewById(R.id.speedy_set_item_select);
        assertEquals("忽略", state.getText().toString());
        assertTrue(SharedPreferenceUtil.getBooleanParam(speedy, "ignoredPkgs", "com.example.browser"));

        // the clearing of a play leaves the ignored app alone
        ActivityManager am = (ActivityManager) speedy.getSystemService(Context.ACTIVITY_SERVICE);
        // Both apps appear to be running, with process ids 1 and 2.
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.browser", 1, new String[] { "com.example.browser" }),
                new ActivityManager.RunningAppProcessInfo("com.example.music", 2, new String[] { "com.example.music" })));
        // The now-ignored browser is left out, so only music remains to be cleared.
        assertEquals(Arrays.asList("com.example.music"), new GameScanner(speedy).getRunAPP(speedy));

        // A second tap on the same row switches it back to clean, and its stored flag becomes
        // false.
        list.performItemClick(list.getChildAt(browser), browser, browser);
        assertFalse(SharedPreferenceUtil.getBooleanParam(speedy, "ignoredPkgs", "com.example.browser"));
    }
}
