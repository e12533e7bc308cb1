/*
 * Covers what happens when a game is started: tapping a grid cell launches the game and starts
 * BackGroundService with its package name. The service clears isshow on the stored entry, clears
 * background apps other than the game, system UI, this app and ignored packages, and lists them in
 * the clean list. It stores one play record from the first location fix and shows a floating time
 * and battery window only while the FLOAT_VIEW setting is on. setUp installs Angry Birds and
 * stores it as game meta and grid entry. play starts the service directly, running fakes the
 * process list, and floatWindow takes the newest window view. The last test checks FloatIcon's
 * drag arithmetic under right gravity.
 */
package com.selrarex.gamepie.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrarex.gamepie.Device;
import com.selrarex.gamepie.R;
import com.selrarex.gamepie.activity.MainActivity;
import com.selrarex.gamepie.bean.GamePie;
import com.selrarex.gamepie.bean.GamePieRecord;
import com.selrarex.gamepie.business.GameManage;
import com.selrarex.gamepie.storage.file.SystemConfig;
import com.selrarex.gamepie.utils.SharedPreferenceUtil;
import com.selrarex.gamepie.view.FloatIcon;
import com.selrarex.gamepie.view.FloatView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private static final String GAME = "com.rovio.angrybirds";
    private Application app;

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        app = RuntimeEnvironment.getApplication();
        Device.install(GAME, "Angry Birds", true);
        GameManage manage = new GameManage(app);
        manage.insertGameMeta(GAME);
        manage.inserGamePie(manage.infoGameinfo(GAME));
    }

    /** FloatView keeps its instance for the process; each test is a new process here. */
    @After
    public void tearDown() throws Exception {
        // The static instance is cleared by reflection so the next test gets a fresh FloatView.
        Field instance = FloatView.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void releasingATouchLaunchesTheGameAndStartsTheService() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first grid page; its first cell is built from adapter position 0.
        GridView page = (GridView) ((android.view.ViewGroup) main.findViewById(R.id.activity_main_game_container)).getChildAt(0);
        View cell = page.getAdapter().getView(0, null, page);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.game_grid_item_title).getVisibility());
        // A down and an up at the same point 50 ms apart form a tap release on the cell.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));

        // The adapter's item changes at once, while the stored entry changes later, which is why
        // the last assertion waits.
        assertFalse(((GamePie) page.getAdapter().getItem(0)).isshow);
        assertNotNull(ShadowToast.getLatestToast());
        // A one-element array lets the lambda hand back the intent it takes from the queue.
        final Intent[] service = new Intent[1];
        assertTrue(Device.waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null));
        assertEquals(BackGroundService.class.getName(), service[0].getComponent().getClassName());
        assertEquals(GAME, service[0].getStringExtra("packagename"));
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(GAME, launched.getComponent().getPackageName());
        assertTrue(Device.waitFor(() -> !new GameManage(app).getAllGamePie().get(0).isshow));
    }

    private static void running(String... packages) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (String name : packages) {
            // Every fake process uses pid 1, with its package as both process name and package
            // list.
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, 1, new String[] { name });
            processes.add(info);
        }
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);
    }

    private ServiceController<BackGroundService> play() {
        Intent intent = new Intent(app, BackGroundService.class).putExtra("packagename", GAME);
        // startCommand is given flags 0 and start id 1, so onStartCommand runs with the package
        // extra.
        return Robolectric.buildService(BackGroundService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void theServiceRecordsThePlayAndClearsTheOtherApps() {
        SharedPreferenceUtil.saveBooleanParam(app, "ignoredPkgs", "com.example.music", true);
        // Of these five only the browser should be cleared: the game is being played, music is
        // ignored, and the system UI and this app are spared.
        running(GAME, "com.example.browser", "com.example.music", "com.android.systemui", app.getPackageName());
        play();

        GameManage manage = new GameManage(app);
        assertFalse(manage.getAllGamePie().get(0).isshow);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow reports the package last passed to killBackgroundProcesses.
        assertEquals("com.example.browser", shadowOf(am).getBackgroundPackage());
        assertEquals(Arrays.asList("com.example.browser"), manage.getCleanList());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix to registered listeners; idling runs their callbacks on the main
        // looper.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        ArrayList<GamePieRecord> records = manage.getAllGamePieRecord();
        assertEquals(1, records.size());
        assertEquals(GAME, records.get(0).packagename);
        // The coordinates are stored as given, within 1e-9.
        assertEquals(31.23, records.get(0).latitude, 1e-9);
        assertEquals(121.47, records.get(0).longitude, 1e-9);
        // only the first fix is recorded
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(1, manage.getAllGamePieRecord().size());
    }

    private List<View> windowViews() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private View floatWindow() {
        List<View> views = windowViews();
        // The window views are in the order they were added, so the last one is taken as the
        // floating window.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    @Test
    public void theFloatingWindowShowsTimeAndBatteryWhileTheSettingIsOn() {
        SharedPreferenceUtil.saveBooleanParam(app, SystemConfig.FILE_NAME, SystemConfig.FLOAT_VIEW, true);
        ServiceController<BackGroundService> controller = play();
        View window = floatWindow();
        assertEquals(View.VISIBLE, window.getVisibility());
        assertTrue(((TextView) window.findViewById(R.id.float_view_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowLooper.idleMainLooper();
        ProgressBar battery = window.findViewById(R.id.float_view_progress);
        assertEquals(85, battery.getProgress());
        // An 85 reading picks the middle drawable.
        assertEquals(R.drawable.float_view_progress_middle, shadowOf(battery.getProgressDrawable()).getCreatedFromResId());

        // Destroying the service removes its window.
        controller.destroy();
        assertTrue(windowViews().isEmpty());
    }

    @Test
    public void theFloatingWindowStaysHiddenWhileTheSettingIsOff() {
        SharedPreferenceUtil.saveBooleanParam(app, SystemConfig.FILE_NAME, SystemConfig.FLOAT_VIEW, false);
        play();
        // With the setting off the window is still added, but it stays invisible.
        assertEquals(View.INVISIBLE, floatWindow().getVisibility());
    }

    @Test
    public void aRightAlignedFloatIconFollowsTheFinger() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // With right gravity, params.x counts from the right edge of the screen.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        final Drawable art = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        FloatIcon icon = new FloatIcon(app, wm, params) {
            public void onIconClick() {}
            public Drawable getIcon() { return art; }
            public Drawable getLeftIcon() { return art; }
            public Drawable getRightIcon() { return art; }
            public Drawable getMovingIcon() { return art; }
        };
        // Idling lets the icon lay out, so it has a real width before the drag.
        ShadowLooper.idleMainLooper();
        assertTrue(icon.getWidth() > 1);
        // the finger holds the icon 10 px in from its left edge and moves to x 300
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 300, 10, 0));
        int screen = app.getResources().getDisplayMetrics().widthPixels;
        // The icon's left edge ends at 300 - 10 = 290, so its gap to the right edge is screen -
        // 290 - width; on a 480 px screen with a 40 px icon that gives 150.
        assertEquals(screen - 290 - icon.getWidth(), params.x);
    }
}
