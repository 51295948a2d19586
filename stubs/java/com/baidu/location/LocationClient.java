// Stand-in for LocationClient of the Baidu location SDK (its jar is not on Maven Central). There is
// no location service here: after start() each scan reports failure (code 505, key check failed),
// unless a test has set a fixed position with setTestLocation, which is then reported as a network
// fix (code 161). Results come on the main thread, again every scan span (at least 1000 ms) until
// stop(), as the SDK does.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final int TYPE_NETWORK_LOCATION = 161;
    private static final int TYPE_SERVER_CHECK_KEY_ERROR = 505;

    private static volatile double[] testLocation;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            double[] position = testLocation;
            BDLocation location = position != null
                    ? new BDLocation(TYPE_NETWORK_LOCATION, position[0], position[1])
                    : new BDLocation(TYPE_SERVER_CHECK_KEY_ERROR, Double.MIN_VALUE, Double.MIN_VALUE);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** For tests: the position every later scan reports; null again after clearTestLocation. */
    public static void setTestLocation(double latitude, double longitude) {
        testLocation = new double[] { latitude, longitude };
    }

    public static void clearTestLocation() {
        testLocation = null;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }
}
