/*
 * The analytics calls a backend module takes. SdkManager finds them by name and argument count, so
 * each one must keep the name the game's JS uses.
 */
package com.ixrotix.orangesdk.GameAnalysis;

import android.content.Context;

import org.json.JSONObject;

/**
 * The game's analytics calls, which each backend maps to its own SDK's events.
 */
public interface IOrangeAnalysis {
    /**
     * BridgeEntry.init passes the application id and the SDK's channel id.
     */
    void initWithAppId(Context context, String appid, String channelID);

    void registerWithAccountID(JSONObject params);

    void setLoginWithAccountID(JSONObject params);

    void setQuest(JSONObject params);

    void setPaymentStart(JSONObject params);

    void setBuy(JSONObject params);

    void setPayment(JSONObject params);

    void setPurchase(JSONObject params);

    void setEconomy(JSONObject params);

    void setBonus(JSONObject params);

    void setLogout();

    void setEvent(JSONObject params);
}
