package com.ixrotix.palace;

import android.util.Log;

import com.cocos.analytics.CAAgent;
import com.ixrotix.orangesdk.GameAnalysis.AppsflyerAnalysis;
import com.ixrotix.orangesdk.GameAnalysis.FacebookAnalysis;
import com.ixrotix.orangesdk.GameAnalysis.FirebaseAnalysis;
import com.ixrotix.orangesdk.GameAnalysis.IOrangeAnalysis;
import com.ixrotix.orangesdk.base.OrangeSdkBase;
import com.ixrotix.palace.en.SdkEN;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the game activity to the SDK and analytics modules. Its static methods are what the
 * game's JS calls through jsb.reflection.callStaticMethod.
 */
public class BridgeEntry {
    private static final String TAG = "BridgeEntry";
    private static AppActivity activity = null;
    private static OrangeSdkBase sdk = null;

    /**
     * The first call creates and starts the modules. A later call (the activity recreated, or
     * relaunched by auto repair) only hands the new activity over, so callbacks are not doubled.
     */
    public static void init(AppActivity appActivity) {
        activity = appActivity;
        if (sdk != null) {
            sdk.gameActvity = appActivity;
            return;
        }
        sdk = new SdkEN();
        sdk.gameActvity = appActivity;
        SdkManager.Instance().addModule(sdk);
        IOrangeAnalysis[] analyses = {new AppsflyerAnalysis(), new FacebookAnalysis(), new FirebaseAnalysis()};
        for (IOrangeAnalysis analysis : analyses) {
            SdkManager.Instance().addModule(analysis);
        }
        sdk.initSDK();
        for (IOrangeAnalysis analysis : analyses) {
            analysis.initWithAppId(appActivity, BuildConfig.APPLICATION_ID, sdk.getChannelId());
        }
        CAAgent.init(appActivity);
    }

    public static void removeLaunView() {
        activity.removeLaunView();
    }

    /**
     * Calls the SDK or analytics method of that name in every module. JSON object text is handed
     * on as a JSONObject, other text as it is, and no text as no argument.
     */
    public static void callSdkMethod(String method, String param) {
        Log.d(TAG, "callSdkMethod: " + method + " " + param);
        if (param == null || param.isEmpty()) {
            SdkManager.Instance().invokeMethodInModulesByName(method);
        } else if (param.trim().startsWith("{")) {
            try {
                SdkManager.Instance().invokeMethodInModulesByName(method, new JSONObject(param));
            } catch (JSONException e) {
                Log.e(TAG, "bad JSON for " + method, e);
            }
        } else {
            SdkManager.Instance().invokeMethodInModulesByName(method, param);
        }
    }
}
