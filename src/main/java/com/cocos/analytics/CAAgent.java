package com.cocos.analytics;

import android.content.Context;

import com.cocos.analytics.log.Logger;
import com.cocos.analytics.logupload.LogUploader;

/**
 * The analytics agent. init keeps the application context and starts the LogUploader with its
 * heartbeat on; until then the upload tasks do nothing.
 */
public final class CAAgent {
    private static final CAAgent instance = new CAAgent();
    private static volatile boolean inited = false;
    private Context context = null;
    private LogUploader logUploader = null;

    public static CAAgent sharedInstance() {
        return instance;
    }

    public static boolean isInited() {
        return inited;
    }

    public Context getContext() {
        return context;
    }

    public static synchronized void init(Context context) {
        if (inited) {
            return;
        }
        Logger.debug("init");
        instance.context = context.getApplicationContext();
        instance.logUploader = new LogUploader();
        instance.logUploader.enableHeartbeat();
        inited = true;
    }
}
