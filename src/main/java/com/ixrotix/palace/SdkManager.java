package com.ixrotix.palace;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the SDK and analytics modules and calls their methods by name, so that a module only
 * needs the public methods it cares about.
 */
public class SdkManager {
    private static final String TAG = "SdkManager";
    private static SdkManager _instance = null;
    private final List<Object> modules = new ArrayList<>();

    public static synchronized SdkManager Instance() {
        if (_instance == null) {
            _instance = new SdkManager();
        }
        return _instance;
    }

    public void addModule(Object module) {
        modules.add(module);
    }

    /**
     * Calls, in each module, the public method of that name and arity. A module without one is
     * skipped, and a failing call is logged without stopping the others.
     */
    public void invokeMethodInModulesByName(String name, Object... args) {
        for (Object module : modules) {
            for (Method method : module.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    try {
                        method.invoke(module, args);
                    } catch (Exception e) {
                        Log.e(TAG, "invoke " + name + " failed in " + module.getClass().getName(), e);
                    }
                    break;
                }
            }
        }
    }
}
