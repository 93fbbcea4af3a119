/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project). It puts
 * the view from onCreateView() into mFrameLayout, shows that frame, and runs GL tasks on the main
 * thread, since there is no GL thread here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        Cocos2dxGLSurfaceView glSurfaceView = onCreateView();
        mFrameLayout.addView(glSurfaceView);
        setContentView(mFrameLayout);
        glSurfaceView.requestFocus();
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
