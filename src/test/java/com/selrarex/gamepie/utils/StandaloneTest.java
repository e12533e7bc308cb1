/*
 * Runs under Robolectric so that Android classes work on the JVM. It checks three things: that a
 * GamePieRecord converts to its protocol record, that a download from a local HTTP server reports
 * progress to a Handler, and that the app's version and the current time can be read.
 */
package com.selrarex.gamepie.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selrarex.gamepie.Device;
import com.selrarex.gamepie.Protocol;
import com.selrarex.gamepie.bean.GamePieRecord;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StandaloneTest {

    @Test
    public void aPlayRecordBecomesAProtocolRecord() {
        GamePieRecord record = new GamePieRecord();
        record.id = 7;
        record.latitude = 31.23;
        record.longitude = 121.47;
        record.starttime = 1700000000000L;
        record.packagename = "com.rovio.angrybirds";
        Protocol.SyncRequest.Record proto = record.toRecord();
        // A delta of 0 demands exact equality. Only latitude, longitude, start time (as time) and
        // package name are checked; the id is not.
        assertEquals(31.23, proto.getLatitude(), 0);
        assertEquals(121.47, proto.getLongitude(), 0);
        assertEquals(1700000000000L, proto.getTime());
        assertEquals("com.rovio.angrybirds", proto.getPkgName());
    }

    @Test
    public void downloadSavesTheFileReportsProgressAndReturnsItsStatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The download holds 2500 zero bytes, so both the saved length and the last progress value
        // must be 2500.
        byte[] body = new byte[2500];
        HttpServer http = Device.serve("/file.bin", body);
        try {
            final List<Integer> progress = new ArrayList<Integer>();
            // Progress messages queue on the main looper, and each one carries its count in arg1.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    progress.add(msg.arg1);
                }
            };
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            File save = new File(app.getCacheDir(), "file.bin");
            assertEquals(0, Download.download(base + "/file.bin", save.getPath(), false, app, handler));
            // Robolectric holds main-looper messages until it is idled. Without this call the list
            // could be empty, and progress.get(-1) would throw.
            ShadowLooper.idleMainLooper();
            assertEquals(2500, save.length());
            assertEquals(Integer.valueOf(2500), progress.get(progress.size() - 1));
            // The expected statuses are 0 for the served file, 1 for a path the server does not
            // serve, and 3 when nothing answers on port 1.
            assertEquals(1, Download.download(base + "/missing", save.getPath(), false, app, handler));
            assertEquals(3, Download.download("http://127.0.0.1:1/none", save.getPath(), false, app, handler));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void pieUtilsReadsThisAppsVersionAndTheTime() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric reads these values from the test app's manifest. The time only has to match
        // two digits, a colon and two digits.
        assertEquals("1.0", PieUtils.getVersionName(app));
        assertEquals(1, PieUtils.getVersionCode(app));
        assertTrue(PieUtils.getNowTime().matches("\\d\\d:\\d\\d"));
    }
}
