package com.selrarex.gamepie;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import com.selrarex.gamepie.bean.GamePie;
import com.selrarex.gamepie.business.GameManage;
import com.selrarex.rpcserver.RpcServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The host's part for the start and the tests: apps on the simulated device, the stub RPC server
 * on loopback, and waiting for the app's background threads.
 */
public class Device {
    private static RpcServer server;
    private static int port;

    /** Starts the stub server (once a JVM, or again on its port after stopServer) and points rpc.host at it. */
    public static synchronized void startServer() throws Exception {
        if (server == null) {
            server = new RpcServer(port);
            port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/", "$1"));
            System.setProperty("rpc.host", server.url());
        }
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Installs an app with a bitmap icon and, if asked, a launcher activity. */
    public static void install(String packageName, String label, boolean launcher) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = 1;
        pm.installPackage(info);
        pm.addDrawableResolution(packageName, 1, new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        if (launcher) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Sends a package broadcast to the receivers that the manifest names for it. Robolectric drops
     * the data scheme of manifest filters when it registers them, so they are resolved through the
     * package manager and called here.
     */
    public static void packageBroadcast(String action, String packageName, boolean replacing) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_REPLACING, replacing);
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(context, intent);
        }
    }

    /** Serves body at path on loopback; returns the server, whose port is in getAddress(). */
    public static HttpServer serve(String path, final byte[] body) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http;
    }

    /** Stores games in game.db through the app's own GameManage, as a scan would. */
    public static void storeGames(int count) {
        ArrayList<GamePie> pies = new ArrayList<GamePie>();
        for (int i = 0; i < count; i++) {
            GamePie pie = new GamePie();
            pie.name = "Game " + i;
            pie.packagename = "com.example.game" + i;
            pie.isshow = true;
            pie.icon = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            pies.add(pie);
        }
        new GameManage(RuntimeEnvironment.getApplication()).inserGamePie(pies);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
