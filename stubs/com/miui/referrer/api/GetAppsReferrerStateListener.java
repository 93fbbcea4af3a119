/* Stand-in for the Xiaomi GetApps referrer callback, which AppsFlyer links against; no served package holds it. */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
