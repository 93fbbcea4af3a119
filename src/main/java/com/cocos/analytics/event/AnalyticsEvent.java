package com.cocos.analytics.event;

import org.json.JSONObject;

/**
 * An event that the LogUploader buffers, stores and sends as its JSON.
 */
public abstract class AnalyticsEvent {
    public abstract JSONObject toJson();
}
