/*
 * Stand-in for the NotchTools library (not served): full-screen use lays the window out full
 * screen, into a display cutout where there is one, and reports the notch it found.
 */
package notchtools.geek.com.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import notchtools.geek.com.notchtools.core.NotchProperty;
import notchtools.geek.com.notchtools.core.OnNotchCallBack;

public class NotchTools {
    private static final NotchTools tools = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return tools;
    }

    public void fullScreenUseStatus(Activity activity, OnNotchCallBack callBack) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (callBack != null) {
            callBack.onNotchPropertyCallback(new NotchProperty());
        }
    }
}
