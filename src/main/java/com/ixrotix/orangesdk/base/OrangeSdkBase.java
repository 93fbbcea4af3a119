package com.ixrotix.orangesdk.base;

import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Base of a channel's SDK module. The running SDK is kept in sdk once initSDK has run, and its
 * results reach the game's JS through invokeJsMethod.
 */
public class OrangeSdkBase {
    public static OrangeSdkBase sdk = null;
    protected static String TAG = "OrangeSdkBase";
    public Cocos2dxActivity gameActvity = null;

    public void initSDK() {
        sdk = this;
    }

    /**
     * The default login, with no type.
     */
    public void login() {
        otherLogin(null);
    }

    public void otherLogin(String data) {
    }

    public void pay(JSONObject obj) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String getChannelId() {
        return "";
    }

    /**
     * Calls the JS function named method with the JSON as its argument, or with none when json is
     * null.
     */
    public void invokeJsMethod(String method, JSONObject json) {
        String script = method + "(" + (json == null ? "" : json.toString()) + ")";
        Log.d(TAG, "invokeJsMethod: " + script);
        Cocos2dxJavascriptJavaBridge.evalString(script);
    }
}
