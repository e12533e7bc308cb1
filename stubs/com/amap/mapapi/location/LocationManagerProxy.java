package com.amap.mapapi.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Stand-in for AMap's location proxy: hands every call on to android.location.LocationManager.
 */
public class LocationManagerProxy {
    private LocationManager manager;

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * Must be called on a thread with a Looper: the listener is called there.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        manager.requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    public void removeUpdates(LocationListener listener) {
        manager.removeUpdates(listener);
    }

    /**
     * Releases this proxy; the system's LocationManager stays.
     */
    public void destory() {
        manager = null;
    }
}
