/*
 * Exercises the package-change receiver through Device.packageBroadcast and checks its effects on
 * the GameManage tables, the MainActivity grid and the notification manager. setUp starts the test
 * server, stores Angry Birds only as game meta and marks the database initialised, so an install
 * of that package is recognised as a game while the grid starts empty. gridCount reads the item
 * count of the first grid page, or 0 when there is no page. The tests cover a locally known game,
 * a game only the server knows, installs that must be ignored, and removals with the update flag
 * set and unset.
 */
package com.selrarex.gamepie.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.selrarex.gamepie.Device;
import com.selrarex.gamepie.R;
import com.selrarex.gamepie.activity.MainActivity;
import com.selrarex.gamepie.business.GameManage;
import com.selrarex.gamepie.storage.file.SystemConfig;
import com.selrarex.gamepie.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeMonitorTest {
    private static final String GAME = "com.rovio.angrybirds";
    private Application app;
    private GameManage manage;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        app = RuntimeEnvironment.getApplication();
        manage = new GameManage(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manage.insertGameMeta(GAME);
        // Installs are acted on only once this flag is true; one test sets it back to false to
        // show they are ignored.
        SharedPreferenceUtil.saveBooleanParam(app, SystemConfig.FILE_NAME, SystemConfig.DATABASE_INIT, true);
    }

    private static int gridCount(MainActivity main) {
        ViewGroup pages = main.findViewById(R.id.activity_main_game_container);
        // Only the first page is counted, which is enough for the single game these tests use.
        return pages.getChildCount() == 0 ? 0 : ((GridView) pages.getChildAt(0)).getAdapter().getCount();
    }

    @Test
    public void anInstalledGameIsStoredAnnouncedAndShown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, gridCount(main));
        Device.install(GAME, "Angry Birds", true);
        Device.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, GAME, false);
        // The open activity's grid refresh is posted to the main looper, so it is run before the
        // grid is counted.
        ShadowLooper.idleMainLooper();

        assertEquals(GAME, manage.getAllGamePie().get(0).packagename);
        assertEquals(1, gridCount(main));
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        // The notification uses custom RemoteViews, so they are inflated to read their texts.
        ViewGroup shown = (ViewGroup) notice.contentView.apply(app, null);
        assertEquals("Angry Birds", ((TextView) shown.findViewById(R.id.notification_game_name)).getText().toString());
        // The time is shown as two-digit hours and minutes, such as 09:05.
        assertTrue(((TextView) shown.findViewById(R.id.notification_time)).getText().toString().matches("\\d\\d:\\d\\d"));

        // opening the grid cancels the notice
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aGameOnlyTheServerKnowsIsAddedThroughTheServer() throws Exception {
        Device.install("com.fingersoft.hillclimb", "Hill Climb Racing", true);
        Device.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.fingersoft.hillclimb", false);
        // the game meta row is written after the game pie row
        assertTrue(Device.waitFor(() -> manage.isGame("com.fingersoft.hillclimb")));
        // The server-found game is added to the grid once.
        assertEquals(1, manage.getAllGamePie().size());
    }

    @Test
    public void anInstallOnTheCleanListOrBeforeTheFirstLaunchChangesNothing() throws Exception {
        Device.install(GAME, "Angry Birds", true);
        // A package on the clean list is not taken as a new game, so this first broadcast adds
        // nothing.
        manage.insertCleanList(new ArrayList<String>(Arrays.asList(GAME)));
        Device.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, GAME, false);
        manage.deleteClean(GAME);
        // With the package off the clean list but the database marked as not initialised, the
        // second broadcast must also change nothing.
        SharedPreferenceUtil.saveBooleanParam(app, SystemConfig.FILE_NAME, SystemConfig.DATABASE_INIT, false);
        Device.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, GAME, false);

        assertTrue(manage.getAllGamePie().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aRemovedGameLeavesTheTablesAndTheGridButNotOnAnUpdate() throws Exception {
        Device.install(GAME, "Angry Birds", true);
        // The game is in the grid and a non-game package is on the clean list, so removals can be
        // checked on both tables.
        manage.inserGamePie(manage.infoGameinfo(GAME));
        manage.insertCleanList(new ArrayList<String>(Arrays.asList("com.example.browser")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // its lookup at the server is over
        assertTrue(Device.waitFor(() -> SharedPreferenceUtil.getBooleanParam(app, SystemConfig.FILE_NAME, SystemConfig.FIRST_NET_SCAN)));

        // With the update flag set to true, a removal must leave both tables as they were.
        Device.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, GAME, true);
        Device.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.browser", true);
        assertEquals(1, manage.getAllGamePie().size());
        assertEquals(1, manage.getCleanList().size());

        // The package is really removed before the plain removals, so their handling sees it gone.
        shadowOf(app.getPackageManager()).deletePackage(GAME);
        Device.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, GAME, false);
        Device.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.browser", false);
        // Runs the grid refresh posted to the open activity.
        ShadowLooper.idleMainLooper();
        assertTrue(manage.getAllGamePie().isEmpty());
        assertTrue(manage.getCleanList().isEmpty());
        assertEquals(0, gridCount(main));
    }
}
