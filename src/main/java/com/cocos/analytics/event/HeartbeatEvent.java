package com.cocos.analytics.event;

import android.content.Context;

import com.cocos.analytics.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the collector that the app is alive: the time of the beat and the app's package.
 */
public class HeartbeatEvent extends AnalyticsEvent {
    private final long time = System.currentTimeMillis();
    private final String packageName;

    public HeartbeatEvent(Context context) {
        packageName = context.getPackageName();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", "heartbeat");
            json.put("time", time);
            json.put("package", packageName);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json;
    }
}
