/*
 * Checks how installed packages become grid games through MainActivity, GameManage and
 * ProtocolUtil, with a test server started through Device. setUp installs three packages and
 * stores Angry Birds both as game meta and as a grid entry, so each test starts with one locally
 * known game; Hill Climb is the game the tests expect only the server to know, and the notes app
 * is never treated as a game. The tests cover a server-found game joining the grid, an app queued
 * while offline, a queued app that is no longer installed, the server being down, and the
 * protocol's index answer and token handling. shown lists the package names on every grid page in
 * page order.
 */
package com.selrarex.gamepie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selrarex.gamepie.Device;
import com.selrarex.gamepie.R;
import com.selrarex.gamepie.bean.GamePie;
import com.selrarex.gamepie.business.GameManage;
import com.selrarex.gamepie.storage.file.SystemConfig;
import com.selrarex.gamepie.storage.file.UserMsgFile;
import com.selrarex.gamepie.utils.ProtocolUtil;
import com.selrarex.gamepie.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    private static final String SERVER_GAME = "com.fingersoft.hillclimb";
    private Application app;
    private GameManage manage;

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        app = RuntimeEnvironment.getApplication();
        manage = new GameManage(app);
        Device.install("com.rovio.angrybirds", "Angry Birds", true);
        Device.install(SERVER_GAME, "Hill Climb Racing", true);
        Device.install("com.example.notes", "Notes", true);
        manage.insertGameMeta("com.rovio.angrybirds");
        // The grid entry is built from the installed package's info, so the grid already holds one
        // game before MainActivity starts.
        manage.inserGamePie(manage.infoGameinfo("com.rovio.angrybirds"));
    }

    /**
     * Walks pages and then items in order, so equality checks on its result also check grid order.
     */
    private static ArrayList<String> shown(MainActivity main) {
        ViewGroup pages = main.findViewById(R.id.activity_main_game_container);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            GridView page = (GridView) pages.getChildAt(i);
            for (int j = 0; j < page.getAdapter().getCount(); j++) {
                names.add(((GamePie) page.getAdapter().getItem(j)).packagename);
            }
        }
        return names;
    }

    @Test
    public void aGameThatOnlyTheServerKnowsJoinsTheGrid() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server lookup runs in the background, so the test polls until the server game
        // appears.
        assertTrue(Device.waitFor(() -> shown(main).contains(SERVER_GAME)));
        // The local game stays first and the server game is added after it.
        assertEquals(Arrays.asList("com.rovio.angrybirds", SERVER_GAME), shown(main));
        assertTrue(manage.isGame(SERVER_GAME));
        // After a first start against the server, a token has been stored and the first network
        // scan is flagged done.
        assertFalse(SharedPreferenceUtil.getStringParam(app, UserMsgFile.FILENAME, UserMsgFile.TOKEN).isEmpty());
        assertTrue(SharedPreferenceUtil.getBooleanParam(app, SystemConfig.FILE_NAME, SystemConfig.FIRST_NET_SCAN));
    }

    @Test
    public void anAppQueuedWithoutNetworkIsRecognisedOnTheNextStart() throws Exception {
        // Both flags are set so the broadcast is handled, as the receiver does once the database
        // is initialised, and so the later start is not a first scan.
        SharedPreferenceUtil.saveBooleanParam(app, SystemConfig.FILE_NAME, SystemConfig.DATABASE_INIT, true);
        SharedPreferenceUtil.saveBooleanParam(app, SystemConfig.FILE_NAME, SystemConfig.FIRST_NET_SCAN, true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the second start.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the added package cannot be looked up and is expected to be
        // queued instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        Device.stopServer();
        try {
            Device.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, SERVER_GAME, false);
            assertTrue(Device.waitFor(() -> manage.getAllNOScanApp().contains(SERVER_GAME)));
            // Gives the receiver time to finish any further work before the server comes back, so
            // the count below reflects only the offline handling.
            Thread.sleep(300);
        } finally {
            Device.startServer();
        }
        // Still only Angry Birds: the offline broadcast did not add the server game.
        assertEquals(1, manage.getAllGamePie().size());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, this start handles the queue: the queued package is looked up,
        // shown and removed from the queue.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> shown(main).contains(SERVER_GAME)));
        assertTrue(manage.getAllNOScanApp().isEmpty());
        assertEquals(2, manage.getAllGamePie().size());
    }

    @Test
    public void aQueuedAppThatIsGoneIsAskedForItselfOnTheFirstScan() throws Exception {
        // A queued package that was never installed; this test leaves the first scan flag unset,
        // so the start runs a first scan.
        manage.insertNOScanApp("com.example.gone");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the server game shows the first scan has finished before the queued package
        // is checked.
        assertTrue(Device.waitFor(() -> shown(main).contains(SERVER_GAME)));
        assertFalse(manage.isGame("com.example.gone"));
    }

    @Test
    public void withTheServerDownTheLocalGamesStillShow() throws Exception {
        Device.stopServer();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // There is no condition to wait for here, so a fixed sleep lets the failed lookup end
            // and idling runs any UI work it posted.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            assertEquals(Arrays.asList("com.rovio.angrybirds"), shown(main));
            // With the server down no token can be had, and activeToken returns an empty string.
            assertEquals("", ProtocolUtil.activeToken(app));
        } finally {
            Device.startServer();
        }
    }

    @Test
    public void theServerAnswersTheIndicesOfGamesAndRefusesAnUnknownToken() throws Exception {
        // Sent in this order, so the answer's indices refer to positions in this list; the Stack
        // package is not installed on the device.
        ArrayList<String> names = new ArrayList<String>(Arrays.asList("com.example.notes", SERVER_GAME, "com.ketchapp.stack"));
        // A stored token the server does not know makes the call fail with IOException.
        SharedPreferenceUtil.saveStringParam(app, UserMsgFile.FILENAME, UserMsgFile.TOKEN, "unknown");
        try {
            ProtocolUtil.GameFromRomate(app, names);
            throw new AssertionError("an unknown token was accepted");
        } catch (IOException expected) {
        }
        // activeToken gets a new token and stores it, as the next assertion checks.
        String token = ProtocolUtil.activeToken(app);
        assertEquals(token, SharedPreferenceUtil.getStringParam(app, UserMsgFile.FILENAME, UserMsgFile.TOKEN));
        // Index 0, the notes app, is left out; indices 1 and 2 name the two games.
        assertEquals(Arrays.asList(1, 2), ProtocolUtil.GameFromRomate(app, names));
    }
}
