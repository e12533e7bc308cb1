/*
 * Checks the first screen against the stub RPC server. The first launch scans the installed apps,
 * stores the games that have a launcher activity, turns the float window on and requests one
 * shortcut; a later launch goes on at once without scanning or a second shortcut. A loading icon
 * removed from its window stops animating.
 */
package com.selrarex.gamepie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrarex.gamepie.Device;
import com.selrarex.gamepie.R;
import com.selrarex.gamepie.bean.GamePie;
import com.selrarex.gamepie.business.GameManage;
import com.selrarex.gamepie.storage.file.SystemConfig;
import com.selrarex.gamepie.utils.SharedPreferenceUtil;
import com.selrarex.gamepie.view.IconLoading;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the next screen is started, since the first launch finishes its
     * work on background threads before that.
     */
    private Intent launch() throws Exception {
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // The array slot lets the lambda hand back the intent; it stays null if none starts within
        // ten seconds.
        Device.waitFor(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
        return next[0];
    }

    private int shortcutBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void firstLaunchStoresTheListedGamesThenSecondGoesStraightToMain() throws Exception {
        Device.install("com.rovio.angrybirds", "Angry Birds", true);
        Device.install("com.imangi.templerun", "Temple Run", false);
        Device.install("com.example.notes", "Notes", true);

        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        GameManage manage = new GameManage(app);
        ArrayList<GamePie> games = manage.getAllGamePie();
        // Temple Run counts as a game but has no launcher activity, and Notes is no game, so only
        // Angry Birds is stored.
        assertEquals(1, games.size());
        assertEquals("Angry Birds", games.get(0).name);
        assertTrue(manage.isGame("com.imangi.templerun"));
        assertFalse(manage.isGame("com.example.notes"));
        assertTrue(SharedPreferenceUtil.getBooleanParam(app, SystemConfig.FILE_NAME, SystemConfig.FLOAT_VIEW));
        assertEquals(1, shortcutBroadcasts());

        // a later launch neither scans nor makes the shortcut again
        Device.install("com.halfbrick.fruitninja", "Fruit Ninja", true);
        // No waiting here: a later launch must start the next screen and finish during setup
        // itself.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertNotNull(shadowOf(loading).getNextStartedActivity());
        assertTrue(loading.isFinishing());
        // Fruit Ninja, installed after the first scan, is not picked up, so one game stays stored.
        assertEquals(1, manage.getAllGamePie().size());
        assertEquals(1, shortcutBroadcasts());
    }

    @Test
    public void theLoadingIconStopsOnceItIsRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        IconLoading loading = new IconLoading(activity);
        root.addView(loading);
        // Lets the animation start while the icon is attached.
        ShadowLooper.idleMainLooper();
        root.removeView(loading);
        ImageView first = loading.findViewById(R.id.icon_loading_1);
        Drawable shown = first.getBackground();
        // After three seconds of looper time the background must still be the same object, so no
        // frame ran after removal.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertSame(shown, first.getBackground());
    }
}
