// Stand-in for Google Analytics (not served); does no network work.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mParams = new HashMap<String, String>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mParams.put("&ate", enabled ? "1" : "0");
    }

    public void setScreenName(String screenName) {
        mParams.put("&cd", screenName);
    }

    /**
     * Only logs the merged fields, where the real send queues the hit.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mParams);
        hit.putAll(params);
        Log.v("GAv4", "hit not sent (stand-in): " + hit);
    }
}
