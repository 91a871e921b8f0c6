// Stands in for AMap's AMapLocationClient (a device and AMap's location servers can't be had):
// startLocation takes one fix from Android's LocationManager (the newest last known location of the
// enabled providers, else the first update within httpTimeOut) and its address from
// android.location.Geocoder, and tells the listener on the main thread. Without the location
// permission the result has error code 12; with no provider or no fix in time, 13.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option;
    private AMapLocationListener listener;
    private LocationListener updates;
    private Runnable timeout;
    private boolean destroyed;

    public AMapLocationClient(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Each call gives exactly one result to the listener, unlike the SDK, which keeps locating at
     * the set interval unless onceLocation is set; setInterval and setOnceLocation are ignored
     * here.
     */
    public void startLocation() {
        stopWaiting();
        if (!hasPermission()) {
            deliver(AMapLocation.error(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限"));
            return;
        }
        List<String> providers = new ArrayList<>(manager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (option.isGpsFirst() && providers.remove(LocationManager.GPS_PROVIDER)) {
            providers.add(0, LocationManager.GPS_PROVIDER);
        }
        if (providers.isEmpty()) {
            deliver(AMapLocation.error(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败，没有可用的定位方式"));
            return;
        }
        if (option.isLocationCacheEnable()) {
            Location best = null;
            for (String p : providers) {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                found(best);
                return;
            }
        }
        updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                stopWaiting();
                found(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String p : providers) {
            manager.requestLocationUpdates(p, 0, 0, updates, Looper.getMainLooper());
        }
        timeout = new Runnable() {
            @Override
            public void run() {
                stopWaiting();
                deliver(AMapLocation.error(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败，超时未获得位置"));
            }
        };
        // httpTimeOut bounds the whole wait for a first update here, whereas the SDK applies it to
        // its network request.
        main.postDelayed(timeout, option.getHttpTimeOut());
    }

    public void onDestroy() {
        stopWaiting();
        destroyed = true;
        listener = null;
    }

    private boolean hasPermission() {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
    }

    private void stopWaiting() {
        if (updates != null) {
            manager.removeUpdates(updates);
            updates = null;
        }
        if (timeout != null) {
            main.removeCallbacks(timeout);
            timeout = null;
        }
    }

    private void found(Location fix) {
        final AMapLocation result = new AMapLocation(fix);
        if (!option.isNeedAddress() || !Geocoder.isPresent()) {
            deliver(result);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> list = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(result.getLatitude(), result.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        Address a = list.get(0);
                        result.setAddress(a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                                a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null,
                                a.getThoroughfare(), a.getSubThoroughfare(), a.getFeatureName(), a.getPremises());
                    }
                } catch (Exception e) {
                    // no address: the fix is told without one
                }
                deliver(result);
            }
        }, "AMapLocationClient-geocoder").start();
    }

    private void deliver(final AMapLocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
