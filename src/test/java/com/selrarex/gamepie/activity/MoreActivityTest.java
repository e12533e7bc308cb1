/*
 * Drives MoreActivity under Robolectric through each of its rows: the float-window switch and its
 * saving on pause, the about dialog, a right swipe that closes the screen, the speedy-set and
 * about screens, the update check with its download and cancel, and the feedback screen. The
 * update tests point the "update.url" system property at a local HttpServer started by
 * updateSource. tearDown clears that property and stops that server, so a later test starts with
 * no update source. open builds a fully set-up activity, and text reads a TextView's text by id.
 */
package com.selrarex.gamepie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.selrarex.gamepie.Device;
import com.selrarex.gamepie.R;
import com.selrarex.gamepie.storage.file.SystemConfig;
import com.selrarex.gamepie.utils.SharedPreferenceUtil;
import com.sun.net.httpserver.HttpServer;
import com.umeng.fb.FeedbackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
    /**
     * Server for the update properties file, set only by updateSource; it stays null in tests that
     * never call it, which is why tearDown checks it.
     */
    private HttpServer http;

    @After
    public void tearDown() {
        // Clearing matters because checkUpdateSaysNoUpdateOrNetwork expects its first check, made
        // with no property set, to fail like a network error.
        System.clearProperty("update.url");
        if (http != null) {
            http.stop(0);
        }
    }

    private static MoreActivity open() {
        // setup() takes the activity through create, start and resume, so its views and click
        // handlers are ready.
        return Robolectric.buildActivity(MoreActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theFloatSwitchIsKeptAfterThePauseAndTheVersionShows() {
        ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
        MoreActivity more = controller.get();
        assertEquals("当前版本：1.0", text(more, R.id.more_version_code));
        assertEquals("已关闭", text(more, R.id.more_float_view_switch));
        more.findViewById(R.id.more_float_view_switch_btn).performClick();
        assertEquals("已开启", text(more, R.id.more_float_view_switch));
        // The switch state must be in the preference file by the time pause returns, because the
        // next line reads the file straight away.
        controller.pause();
        assertTrue(SharedPreferenceUtil.getBooleanParam(more, SystemConfig.FILE_NAME, SystemConfig.FLOAT_VIEW));
        // A fresh activity reads the stored value back, so the switch text survives the first
        // instance.
        assertEquals("已开启", text(open(), R.id.more_float_view_switch));
    }

    @Test
    public void theAboutDialogShowsTheVersionAndClosesOnItsButton() {
        MoreActivity more = open();
        more.findViewById(R.id.more_about_btn).performClick();
        // ShadowDialog keeps the most recently shown dialog, which here is the about dialog just
        // opened by the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本：1.0", ((TextView) dialog.findViewById(R.id.alert_more_version_name)).getText().toString());
        dialog.findViewById(R.id.alert_more_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSwipeToTheRightClosesTheScreen() {
        MoreActivity more = open();
        // below the rows, which take their own touches
        long down = SystemClock.uptimeMillis();
        // The gesture starts at (20, 400) and moves 40 px right and 5 px down every 10 ms, ending
        // at (220, 425): 200 px across against 25 px down, so it reads as a rightward swipe.
        more.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 400, 0));
        for (int i = 1; i <= 5; i++) {
            more.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 40, 400 + i * 5, 0));
        }
        more.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 220, 425, 0));
        assertTrue(more.isFinishing());
    }

    @Test
    public void speedySetAndAboutOpenAndAboutClosesOnBack() {
        MoreActivity more = open();
        more.findViewById(R.id.more_speedy_set_btn).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be read only once.
        assertEquals(SpeedySetActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

        // AboutActivity is built on its own rather than from an intent, since only its title and
        // back button are checked.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于", text(about, R.id.action_bar_title));
        about.findViewById(R.id.action_back_btn).performClick();
        assertTrue(about.isFinishing());
    }

    private void updateSource(int versionCode, String apkUrl, int size) throws Exception {
        // For updateSource(2, url, 5000) this yields version_code=2, version=1.2, path=url and
        // target_size=5000, which is why the offer dialog later reads 1.2.
        String source = "version_code=" + versionCode + "\nversion=1." + versionCode + "\npath=" + apkUrl + "\ntarget_size=" + size + "\n";
        http = Device.serve("/update.properties", source.getBytes("UTF-8"));
        // The port comes from the server's bound address, so the server must be running before the
        // property is set.
        System.setProperty("update.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/update.properties");
    }

    private static boolean toastSays(String text) throws Exception {
        // The check runs off the main thread, so the toast is polled for instead of read once.
        return Device.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checkUpdateSaysNoUpdateOrNetwork() throws Exception {
        MoreActivity more = open();
        more.findViewById(R.id.more_check_update_btn).performClick();
        // No property is set yet, so this check cannot reach any update source and must show the
        // network message.
        assertTrue(toastSays("网络联接不成功，请确认联网成功后再试"));

        // A version code of 1 gets the no-update answer, while the codes 2 and 3 used below get an
        // offer; the APK path is never fetched here.
        updateSource(1, "http://127.0.0.1/none.apk", 1);
        more.findViewById(R.id.more_check_update_btn).performClick();
        assertTrue(toastSays("没有更新"));
    }

    @Test
    public void anUpdateIsOfferedAndDownloadedButANonMatchingApkIsNotInstalled() throws Exception {
        // 5000 zero bytes: enough for a full download, but not an APK the app will go on to
        // install.
        final byte[] apk = new byte[5000];
        HttpServer apkServer = Device.serve("/gamepie.apk", apk);
        try {
            // target_size equals the served length, so the full 5000 bytes count as 100%.
            updateSource(2, "http://127.0.0.1:" + apkServer.getAddress().getPort() + "/gamepie.apk", apk.length);
            MoreActivity more = open();
            more.findViewById(R.id.more_check_update_btn).performClick();
            assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null));
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals("发现新版本 1.2", ((TextView) offer.findViewById(R.id.alert_update_check_title_tv)).getText().toString());
            offer.findViewById(R.id.alert_update_check_btn).performClick();

            // The progress dialog has replaced the offer as the latest dialog once the download
            // button is clicked.
            final Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(Device.waitFor(() -> !progress.isShowing()));
            assertEquals("已下载 100%", ((TextView) progress.findViewById(R.id.alert_download_progress_tv)).getText().toString());
            // The download lands as gamepie.apk in the external storage root with all 5000 bytes.
            assertEquals(apk.length, new File(Environment.getExternalStorageDirectory(), "gamepie.apk").length());
            // Gives any install intent time to be started before asserting that none was.
            Thread.sleep(200);
            assertNull(shadowOf(more).getNextStartedActivity());
        } finally {
            apkServer.stop(0);
        }
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // Holds the server in the middle of the body until the cancel button has been clicked.
        final CountDownLatch cancelled = new CountDownLatch(1);
        HttpServer apkServer = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        apkServer.createContext("/gamepie.apk", exchange -> {
            // The header promises 4096 bytes but only 1024 are sent before the wait, so the client
            // sees partial progress; the other 3072 follow only after the latch opens. Exceptions
            // are ignored because the client may already have closed the connection.
            exchange.sendResponseHeaders(200, 4096);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
            try {
                cancelled.await();
                exchange.getResponseBody().write(new byte[3072]);
            } catch (Exception ignored) {
            }
            exchange.close();
        });
        apkServer.start();
        try {
            updateSource(3, "http://127.0.0.1:" + apkServer.getAddress().getPort() + "/gamepie.apk", 4096);
            MoreActivity more = open();
            more.findViewById(R.id.more_check_update_btn).performClick();
            assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null));
            ShadowDialog.getLatestDialog().findViewById(R.id.alert_update_check_btn).performClick();
            final Dialog progress = ShadowDialog.getLatestDialog();
            // Non-empty progress text means the first bytes have arrived, so cancel is clicked
            // mid-download.
            assertTrue(Device.waitFor(() -> ((TextView) progress.findViewById(R.id.alert_download_progress_tv)).getText().length() > 0));
            progress.findViewById(R.id.alert_download_progress_cancel_btn).performClick();
            // Releasing the latch lets the handler finish, so stopping the server is not held up
            // by a waiting exchange.
            cancelled.countDown();
            // The sleep gives the download thread time to see the cancel, and idling the main
            // looper then runs any UI updates it posted.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertFalse(progress.isShowing());
            assertFalse("已下载 100%".equals(((TextView) progress.findViewById(R.id.alert_download_progress_tv)).getText().toString()));
            // A file shorter than the announced 4096 bytes shows the download stopped before the
            // end.
            assertTrue(new File(Environment.getExternalStorageDirectory(), "gamepie.apk").length() < 4096);
        } finally {
            apkServer.stop(0);
        }
    }

    @Test
    public void feedbackRefusesEmptyTextAndKeepsTheQqForNextTime() throws Exception {
        MoreActivity more = open();
        more.findViewById(R.id.more_feed_back_btn).performClick();
        // This intent is reused below to open the feedback screen a second time.
        Intent next = shadowOf(more).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        // The feedback library's view ids are looked up by name at runtime, so getIdentifier is
        // used instead of the app's R fields.
        int content = feedback.getResources().getIdentifier("umeng_fb_content", "id", feedback.getPackageName());
        int submit = feedback.getResources().getIdentifier("umeng_fb_submit", "id", feedback.getPackageName());
        feedback.findViewById(submit).performClick();
        // Submitting with empty content shows a toast and leaves the screen open.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(content)).setText("more games please");
        ((EditText) feedback.findViewById(R.id.feedback_qq)).setText("12345");
        feedback.findViewById(submit).performClick();
        assertTrue(feedback.isFinishing());
        // Takes the first value in the library's preference file, which this test expects to be
        // the stored reply holding both the text and the QQ.
        String kept = feedback.getSharedPreferences("umeng_fb_feedback", 0).getAll().values().iterator().next().toString();
        assertTrue(kept, kept.contains("more games please") && kept.contains("12345"));

        // A second screen built from the same intent must show the QQ kept from the first submit.
        feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        assertEquals("12345", text(feedback, R.id.feedback_qq));
    }
}
