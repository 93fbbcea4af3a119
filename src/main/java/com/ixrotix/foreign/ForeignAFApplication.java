/*
 * Application start-up that first sets up crash reporting tagged with the build's channel, then
 * Facebook app-event tracking, then AppsFlyer attribution, all before any activity runs. The
 * AppsFlyer listener only logs what it receives under the tag LOG_TAG.
 */
package com.ixrotix.foreign;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.ixrotix.palace.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class ForeignAFApplication extends Application {
    /**
     * 渠道
     */
    protected String getOpr() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reads CHANNEL_ID from the manifest meta-data. If the package lookup fails, the channel
        // is an empty string.
        return appInfo != null ? appInfo.metaData.getString("CHANNEL_ID") : "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // The channel set here is attached to crash reports. getOpr does a fresh package-manager
        // lookup on each call.
        CrashReport.setAppChannel(getApplicationContext(), getOpr());

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Logs each conversion attribute as "attribute: name = value", calling toString on
                // each value.
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName).toString());
            }
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
            }
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        //相应的xml关键字要和这里一致
        String devKey = getString(R.string.AF_DEV_KEY);
        Log.d("LOG_TAG", "AppsFlyer DevKey loaded");
        // The key is read from the AF_DEV_KEY string resource, so that name must exist in the
        // app's resources, and only the fact that it loaded is logged. init only configures the
        // SDK with the key and listener, and the start call after it begins reporting.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, getApplicationContext());
        //启动AF统计接口
        AppsFlyerLib.getInstance().start(this);
    }
}
