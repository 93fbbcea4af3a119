/*
 * Replaces the game view's back-key handling with a two-press exit. The first press shows a
 * localized toast and arms a flag that a delayed task clears after 2000 ms. A second press while
 * the flag is set finishes the activity and kills the process.
 */
package com.ixrotix.orangesdk.base;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ixrotix.palace.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class PlatformGLSurfaceView extends Cocos2dxGLSurfaceView {

    private boolean canExit = false;

    public PlatformGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // All other keys and actions fall through to the base view.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

            if (!canExit) {
                canExit = true;
                Toast.makeText(getContext(), R.string.PalaceLocalization_5, Toast.LENGTH_SHORT).show();

                // 需要在两秒内确认，才能退出
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canExit = false;
                    }
                }, 2000);

            } else {
                if (getContext() instanceof Cocos2dxActivity) {
                    ((Cocos2dxActivity) getContext()).finish();
                }
                // Killing the process after finish ends the whole app, not just the activity.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            // Returning true consumes the back press so the base view never handles it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
