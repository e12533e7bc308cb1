package com.selrarex.gamepie;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.selrarex.gamepie.activity.LoadingActivity;
import com.selrarex.gamepie.activity.MainActivity;
import com.selrarex.gamepie.bean.GamePie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -q test -Dtest=StartExample`. Runs the stub RPC server on loopback, puts a few
 * apps on the simulated device, launches the app and prints the pages of games that MainActivity
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Device.startServer();
        // games that gamemeta.txt lists
        Device.install("com.rovio.angrybirds", "Angry Birds", true);
        Device.install("com.imangi.templerun", "Temple Run", true);
        Device.install("com.halfbrick.fruitninja", "Fruit Ninja", true);
        Device.install("com.kiloo.subwaysurf", "Subway Surfers", true);
        // a game that only the server knows
        Device.install("com.fingersoft.hillclimb", "Hill Climb Racing", true);
        // apps that are no games
        Device.install("com.example.notes", "Notes", true);
        Device.install("com.example.weather", "Weather", true);

        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Device.waitFor(() -> shadowOf(loading).getNextStartedActivity() != null
                || loading.isFinishing());
        Intent next = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ViewGroup pages = main.findViewById(R.id.activity_main_game_container);
        // the server's answer comes in the background and rebuilds the pages
        Device.waitFor(() -> pages.getChildCount() > 0 && count(pages) == 5);
        for (int i = 0; i < pages.getChildCount(); i++) {
            ListAdapter adapter = ((GridView) pages.getChildAt(i)).getAdapter();
            StringBuilder names = new StringBuilder();
            for (int j = 0; j < adapter.getCount(); j++) {
                names.append(j == 0 ? "" : ", ").append(((GamePie) adapter.getItem(j)).name);
            }
            System.out.println("page " + (i + 1) + ": " + names);
        }
    }

    private static int count(ViewGroup pages) {
        int games = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            games += ((GridView) pages.getChildAt(i)).getAdapter().getCount();
        }
        return games;
    }
}
