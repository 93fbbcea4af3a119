/*
 * Maps game analytics calls onto Facebook App Events through an AppEventsLogger. initWithAppId
 * must run first, because it creates the logger that every other method uses, and it logs
 * activate_app. setPayment only writes a local log line, setPaymentStart reuses setEvent, and
 * setEvent renames level events and attaches one value from "extra" for a fixed set of event
 * names.
 */
package com.ixrotix.orangesdk.GameAnalysis;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;

public class FacebookAnalysis implements IOrangeAnalysis {
    /**
     * Created in initWithAppId. Every logging method dereferences it.
     */
    private AppEventsLogger logger;
    private final String TAG = "AnalysisFacebook";
    @Override
    public void initWithAppId(Context context,String appid,String channelID) {
        logger = AppEventsLogger.newLogger(context);
        Log.d(TAG,"FacebookAnalysis activate_app");
        logger.logEvent("activate_app");

    }

    @Override
    public void registerWithAccountID(JSONObject params) {
        Log.d(TAG,"FacebookAnalysis completeRegister");

        Bundle bundle = new Bundle();
        // Reads the same af_registration_method key as the AppsFlyer tracker but sends it as
        // fb_registration_method. currencyType goes out as fb_currency, and any missing key
        // becomes "".
        bundle.putString("fb_registration_method", params.optString("af_registration_method")); // 登录方式
        bundle.putString("userid", params.optString("userid"));
        bundle.putString("fb_currency", params.optString("currencyType"));
        logger.logEvent("complete_registration", bundle);
    }

    @Override
    public void setLoginWithAccountID(JSONObject params) {
        Log.d(TAG,"FacebookAnalysis login");
        logger.logEvent("login");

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

    @Override
    public void setPayment(JSONObject params) {
        // Nothing is sent to the logger here. Only a local log line is written.
        Log.d(TAG,"FacebookAnalysis setPayment: 使用FB自动记录购买日志");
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
        Log.d(TAG,"FacebookAnalysis setEvent: " + params.toString());
        String event = params.optString("eventName");

        Bundle bundle = null;
        JSONObject extra = params.optJSONObject("extra");
        // Level events are renamed to fb_mobile_level_achieved, with the af_level value sent as
        // fb_level. The early return keeps them from also being sent under their own name.
        if(event.equals("af_level_achieved")){
            bundle = new Bundle();
            bundle.putString("fb_level", extra.optString("af_level"));
            logger.logEvent("fb_mobile_level_achieved", bundle);
            Log.d(TAG,event);
            return;
        }
        // For these names one value from extra goes into the bundle under the same key, with two
        // exceptions: achievement_open_emperor reads open_emperor and achievement_vip reads
        // vip_level. initiated_checkout maps currencyType and currencyAmonunt to currency and
        // value_to_sum.
        if (event.equals("take_card")) {
            bundle = new Bundle();
            bundle.putString("take_card", extra.optString("take_card"));
        }else if(event.equals("open_story")){
            bundle = new Bundle();
            bundle.putString("open_story", extra.optString("open_story"));
        }else if(event.equals("achievement_open_emperor")){
            bundle = new Bundle();
            bundle.putString("open_emperor", extra.optString("open_emperor"));
        }else if(event.equals("achievement_vip")){
            bundle = new Bundle();
            bundle.putString("vip_level", extra.optString("vip_level"));
        }else if(event.equals("initiated_checkout")){
            bundle = new Bundle();
            bundle.putString("currency", extra.optString("currencyType"));
            bundle.putString("value_to_sum", extra.optString("currencyAmonunt"));
        }

        Log.d(TAG,event);
        // Any other event name is sent without parameters, and its extra is ignored.
        if(bundle != null){
            logger.logEvent(event, bundle);
        }else{
            logger.logEvent(event);
        }
    }
}
