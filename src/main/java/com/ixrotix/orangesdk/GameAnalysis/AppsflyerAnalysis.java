/*
 * Forwards game analytics calls to AppsFlyer as named events with value maps. initWithAppId must
 * run first, because it stores the Context that every logEvent call uses, and it logs
 * activate_app. Registration, login, payment and generic events are translated. setPaymentStart
 * reuses setEvent, and the remaining interface methods have empty bodies.
 */
package com.ixrotix.orangesdk.GameAnalysis;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsflyerAnalysis implements IOrangeAnalysis {
    /**
     * Set only in initWithAppId. Any event logged before that call passes a null Context.
     */
    private Context mContext;
    private final String TAG = "AnalysisApps";
    @Override
    public void initWithAppId(Context context,String appid,String channelID) {
        mContext = context;
        Log.d(TAG,"AppsflyerAnalysis activate_app");
        AppsFlyerLib.getInstance().logEvent(mContext,
                "activate_app",null);
    }

    @Override
    public void registerWithAccountID(JSONObject params) {
        Log.d(TAG,"AppsflyerAnalysis completeRegistrati");

        Map<String, Object> eventValue = new HashMap<String, Object>();
        // optString returns "" for a missing key, so absent fields are sent as empty strings.
        eventValue.put("af_registration_method", params.optString("af_registration_method")); // 登录方式
        eventValue.put("userid", params.optString("userid"));
        AppsFlyerLib.getInstance().logEvent(mContext,
                "af_complete_registration", eventValue);
    }

    @Override
    public void setLoginWithAccountID(JSONObject params) {
        Log.d(TAG,"AppsflyerAnalysis login");
        AppsFlyerLib.getInstance().logEvent(mContext,
                "af_login",null);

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
        Log.d(TAG,"AppsflyerAnalysis setPayment: " + params.toString());
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The amount is passed as a string, and the quantity is fixed at 1. For example,
        // {currencyAmonunt:"0.99",currencyType:"USD",productId:"p1",transactionId:"t1"} yields
        // af_revenue "0.99", af_currency "USD", af_content_id "p1" and order_id "t1".
        eventValue.put("af_revenue", params.optString("currencyAmonunt")); // 购买的金额
        eventValue.put("af_currency", params.optString("currencyType")); // 货币的类型
        eventValue.put("af_quantity", 1); // 购买个数
        eventValue.put("af_content_id", params.optString("productId")); // 商品id
        eventValue.put("order_id", params.optString("transactionId")); // 订单id
        AppsFlyerLib.getInstance().logEvent(mContext,
                "af_purchase", eventValue);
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
        Log.d(TAG,"AppsflyerAnalysis setEvent: " + params.toString());
        // A missing eventName becomes "", and an event with that name is still logged.
        String event = params.optString("eventName");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        JSONObject extra = params.optJSONObject("extra");
        // An event without an "extra" object is sent with no values.
        Iterator<String> keys = extra != null ? extra.keys() : Collections.<String>emptyIterator();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each extra entry is copied as it is, keeping its JSON value type.
            eventValue.put(key, extra.opt(key));
        }
        // initiated_checkout also copies currencyType and currencyAmonunt under currency and
        // value_to_sum. For example, extra {currencyType:"USD",currencyAmonunt:"4.99"} yields
        // those four keys. A missing source key puts a null value.
        if(event.equals("initiated_checkout")){
            eventValue.put("currency",eventValue.get("currencyType"));
            eventValue.put("value_to_sum",eventValue.get("currencyAmonunt"));
        }
        Log.d(TAG,event);
        AppsFlyerLib.getInstance().logEvent(mContext, event, eventValue);
    }
}
