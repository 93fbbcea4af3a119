/*
 * Sends game analytics calls to Firebase Analytics. initWithAppId obtains the FirebaseAnalytics
 * instance that every other method uses, so it must run first. Registration becomes sign_up, login
 * stays login, payments become an in_app_purchase event with no parameters, and setEvent renames
 * level and VIP events while passing the other names through.
 */
package com.ixrotix.orangesdk.GameAnalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

public class FirebaseAnalysis implements IOrangeAnalysis {
    private FirebaseAnalytics mFirebaseAnalytics;
    private final String TAG = "AnalysisFirebase";
    @Override
    public void initWithAppId(Context context,String appid,String channelID) {
        Log.d(TAG,"FirebaseAnalysis activity_app");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void registerWithAccountID(JSONObject params) {
        Log.d(TAG,"FirebaseAnalysis completeRegister");
        Bundle bundle=new Bundle();
        // The login method is sent as the method parameter. A missing key sends "".
        bundle.putString( "method",params.optString("af_registration_method"));
        mFirebaseAnalytics.logEvent( "sign_up",bundle);
    }

    @Override
    public void setLoginWithAccountID(JSONObject params) {
        mFirebaseAnalytics.logEvent( "login",null);
        Log.d(TAG,"FirebaseAnalysis login");
    }

    @Override
    public void setQuest(JSONObject params) {

    }

    @Override
    public void setPaymentStart(JSONObject params) {
        setEvent(params);
    }

    @Override
    public void setBuy(JSONObject params) {

    }

    @SuppressLint("InvalidAnalyticsName")
    @Override
    public void setPayment(JSONObject params) {
        Log.d(TAG,"FirebaseAnalysis setPayment");
        // Only the event name is sent. Nothing is read from params.
        mFirebaseAnalytics.logEvent( "in_app_purchase",null);
    }

    @Override
    public void setPurchase(JSONObject params) {

    }

    @Override
    public void setEconomy(JSONObject params) {

    }

    @Override
    public void setBonus(JSONObject params) {

    }

    @Override
    public void setLogout() {

    }

    @Override
    public void setEvent(JSONObject params) {
        Log.d(TAG,"FirebaseAnalysis setEvent: " + params.toString());
        String event = params.optString("eventName");
        JSONObject data = params.optJSONObject("extra");
        Log.d(TAG,event);
        // Starts as an empty bundle, so names matching none of the branches below are logged with
        // an empty bundle rather than null.
        Bundle bundle = new Bundle();
        // Level events are logged as level_up with af_level as level, and the early return skips
        // the generic log below.
        if (event.equals("af_level_achieved")) {
            bundle.putString("level", data.optString("af_level"));
            mFirebaseAnalytics.logEvent("level_up", bundle);
            return;
        }
        if (event.equals("take_card")) {
            bundle = new Bundle();
            bundle.putString("take_card", data.optString("take_card"));
        } else if (event.equals("open_story")) {
            bundle = new Bundle();
            bundle.putString("open_story", data.optString("open_story"));
        } else if (event.equals("achievement_open_emperor")) {
            bundle = new Bundle();
            bundle.putString("open_emperor", data.optString("open_emperor"));
        } else if (event.equals("achievement_vip")) {
            bundle = new Bundle();
            bundle.putString("achievement_id", data.optString("vip_level"));
            mFirebaseAnalytics.logEvent("unlock_achievement", bundle);
            return;
        } else if (event.equals("initiated_checkout")) {
            bundle = new Bundle();
            bundle.putString("currency", data.optString("currencyType"));
            bundle.putString("value_to_sum", data.optString("currencyAmonunt"));
        }
        // take_card, open_story, achievement_open_emperor and initiated_checkout keep their own
        // names. For example, initiated_checkout with extra
        // {currencyType:"USD",currencyAmonunt:"4.99"} logs currency "USD" and value_to_sum "4.99".
        mFirebaseAnalytics.logEvent(event, bundle);
    }
}
