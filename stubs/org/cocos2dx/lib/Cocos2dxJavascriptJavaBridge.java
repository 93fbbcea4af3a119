/*
 * Stand-in for the Cocos2d-x JS bridge. There is no JS engine here: it logs the script it was
 * given.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.i("Cocos2dxJSBridge", "evalString: " + value);
        return 1;
    }
}
