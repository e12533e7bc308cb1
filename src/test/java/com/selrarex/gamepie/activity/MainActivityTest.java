/*
 * Checks the game screen: stored games are split into pages of nine, with one dot a page shown
 * only when there is more than one page. Swipes move one page and the selected dot follows; back
 * or a tap outside the content closes after the exit animation; the more button opens
 * MoreActivity; a game-info broadcast rebuilds the open screen's pages.
 */
package com.selrarex.gamepie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selrarex.gamepie.Constants;
import com.selrarex.gamepie.Device;
import com.selrarex.gamepie.R;
import com.selrarex.gamepie.business.GameManage;
import com.selrarex.gamepie.view.ScrollLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.startServer();
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Page sizes in order, separated by spaces, such as "9 9 2"; an empty string when there are no
     * pages.
     */
    private static String pages(MainActivity main) {
        ViewGroup pages = main.findViewById(R.id.activity_main_game_container);
        StringBuilder sizes = new StringBuilder();
        for (int i = 0; i < pages.getChildCount(); i++) {
            sizes.append(((GridView) pages.getChildAt(i)).getAdapter().getCount()).append(' ');
        }
        return sizes.toString().trim();
    }

    private static int dots(MainActivity main) {
        ViewGroup selector = main.findViewById(R.id.activity_main_page_selector);
        // A hidden selector counts as no dots, whatever children it holds.
        return selector.getVisibility() == View.VISIBLE ? selector.getChildCount() : 0;
    }

    private static int selectedDot(MainActivity main) {
        ViewGroup selector = main.findViewById(R.id.activity_main_page_selector);
        for (int i = 0; i < selector.getChildCount(); i++) {
            // The selected dot is the one whose background was made from main_page_select; -1 when
            // none is.
            if (shadowOf(selector.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.main_page_select) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void gamesArePagedByNineWithOneDotAPage() {
        Device.storeGames(20);
        MainActivity main = open();
        // 20 games give two full pages of nine and a third of 20 - 18 = 2.
        assertEquals("9 9 2", pages(main));
        assertEquals(3, dots(main));
        assertEquals(0, selectedDot(main));

        GameManage manage = new GameManage(main);
        manage.deleteGamePie("com.example.game19");
        manage.deleteGamePie("com.example.game18");
        // A fresh screen is opened so the pages are built from the changed database.
        main = open();
        assertEquals("9 9", pages(main));
        assertEquals(2, dots(main));

        // Deletes games 5 to 17, leaving 0 to 4: five games fit on one page and the selector is
        // hidden.
        for (int i = 5; i < 18; i++) {
            manage.deleteGamePie("com.example.game" + i);
        }
        main = open();
        assertEquals("5", pages(main));
        assertEquals(0, dots(main));
    }

    @Test
    public void aSwipeMovesOnePageAndTheDotFollows() {
        // no network, so no server lookup rebuilds the pages in the middle of the swipes
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Device.storeGames(20);
        MainActivity main = open();
        ScrollLayout scroll = main.findViewById(R.id.activity_main_game_container);
        int width = scroll.getWidth();
        assertTrue(width > 0);
        // A leftward drag of 0.8 of the width in 100 ms, which lands on the next page whether
        // taken as a fling or as a drag past half a page.
        swipe(scroll, width * 0.9f, width * 0.1f);
        assertEquals(1, selectedDot(main));
        swipe(scroll, width * 0.9f, width * 0.1f);
        assertEquals(2, selectedDot(main));
        // no page past the last
        swipe(scroll, width * 0.9f, width * 0.1f);
        // The clamp in the snap keeps the last page, index 2, selected.
        assertEquals(2, selectedDot(main));
        swipe(scroll, width * 0.1f, width * 0.9f);
        assertEquals(1, selectedDot(main));
    }

    private static void swipe(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each a tenth of the distance and 10 ms apart, then the release at 110 ms.
            float x = fromX + (toX - fromX) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, 50, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, 50, 0));
        // One second of looper time lets the snap animation and the dot update finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void backAndOutsideTapCloseAfterTheExitAnimation() {
        MainActivity main = open();
        main.onBackPressed();
        // Two seconds of looper time let the exit animation run before finishing is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(main.isFinishing());

        main = open();
        // The content is clicked first, then the background outside it; finishing is checked only
        // after both.
        main.findViewById(R.id.main_main_content).performClick();
        main.findViewById(R.id.main_unuse_bg).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreOpensTheMoreScreen() {
        MainActivity main = open();
        main.findViewById(R.id.activity_main_more_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aGameInfoChangeRebuildsThePages() {
        MainActivity main = open();
        assertEquals("", pages(main));
        Device.storeGames(10);
        // The broadcast makes the open screen reload, and the ten games then show as pages of 9
        // and 1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.GAME_INFO_CHANGE));
        ShadowLooper.idleMainLooper();
        assertEquals("9 1", pages(main));
    }
}
