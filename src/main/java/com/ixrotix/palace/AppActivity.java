/*
 * Runs the game's main Cocos2d-x activity. On creation it starts BridgeEntry, the SdkManager
 * modules, Mobile Ads and notch full-screen handling. It then lays a loading view over
 * mFrameLayout, with an animated image and an auto-repair button. Each lifecycle, key,
 * activity-result and new-intent callback is passed on by name to the SdkManager modules after the
 * superclass call. Auto-repair asks for confirmation, deletes the palacedata folder under the
 * app's files directory and relaunches the app, and removeLaunView takes the loading view away
 * again.
 */
package com.ixrotix.palace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ixrotix.orangesdk.base.PlatformGLSurfaceView;

import java.io.File;

import notchtools.geek.com.notchtools.NotchTools;
import notchtools.geek.com.notchtools.core.NotchProperty;
import notchtools.geek.com.notchtools.core.OnNotchCallBack;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity  {
    private static final String TAG="AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BridgeEntry receives the activity before any module sees onCreate.
        BridgeEntry.init(this);
        // Modules get onCreate on every start; the saved state is null on a fresh one.
        SdkManager.Instance().invokeMethodInModulesByName("onCreate", savedInstanceState);

        // Completion is ignored, so startup goes on without waiting for ad initialisation.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The notch callback is empty, so the reported notch properties are not used here.
        NotchTools.getFullScreenTools().fullScreenUseStatus(this, new OnNotchCallBack() {
            @Override
            public void onNotchPropertyCallback(NotchProperty notchProperty) {

            }
        });

        // Without a frame layout there is nowhere to place the loading view, so both overlay steps
        // are skipped.
        if(mFrameLayout==null)
            return;

        // Must run before setAutoRepair, which looks for the wait view added here.
        addWaitView();

        setAutoRepair();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The game's view handles Back: press twice to exit.
        return new PlatformGLSurfaceView(this);
    }

    /**
     * Display width in pixels, used to size the loading background.
     */
    private int getScreenWidth(){
        WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getWidth();
    }

    private void addWaitView()
    {
        // Inflated without a parent, then attached to mFrameLayout below.
        View view =LayoutInflater.from(this).inflate(R.layout.wait_view,null);
        if(view==null)
            return;

        mFrameLayout.addView(view);
        // Height is width divided by scale, about 2.17 times the width: a width of 1080 gives
        // (int)(1080 / 0.46182266...) = 2338.
        double scale=0.4618226600985222;
        ImageView bgImageView=view.findViewById(R.id.loadBg);
        int width=getScreenWidth();
        ViewGroup.LayoutParams layoutParams=bgImageView.getLayoutParams();
        layoutParams.width=width;
        layoutParams.height=(int)(width/scale);
        bgImageView.setLayoutParams(layoutParams);

        ImageView waitImageView=view.findViewById(R.id.waitAnimation);
        // The waitAnimation image's background must be an AnimationDrawable or this cast throws;
        // start() begins its frame animation.
        AnimationDrawable animationDrawable=(AnimationDrawable)waitImageView.getBackground();
        animationDrawable.start();
    }

    private void setAutoRepair()
    {
        // If no waitView is found, the repair button gets no listener.
        View view=mFrameLayout.findViewById(R.id.waitView);
        if(view==null)
            return;

        TextView textView=view.findViewById(R.id.btnAutoRepair);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAutoRepairDialog();
            }
        });
    }

    /**
     * Stops repeated taps from stacking dialogs. Both buttons, Back and a tap outside clear it.
     */
    private boolean isShowAutoDialog=false;

    private void showAutoRepairDialog()
    {
        if(isShowAutoDialog)
            return;

        isShowAutoDialog=true;

        new AlertDialog.Builder(this)
                .setTitle(R.string.PalaceLocalization_2)
                .setMessage(R.string.PalaceLocalization_1)
                .setPositiveButton(R.string.PalaceLocalization_3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes files/palacedata with everything in it, then restarts from the
                        // launch activity.
                        String filesPath=getFilesDir().getAbsolutePath();
                        File cacheDir=new File(filesPath+"/palacedata");
                        deleteDirWihtFile(cacheDir);

                        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        // CLEAR_TOP closes any activities above the launch activity if it is
                        // already in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        isShowAutoDialog=false;
                    }
                })
                .setNegativeButton(R.string.PalaceLocalization_4, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isShowAutoDialog=false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isShowAutoDialog=false;
                    }
                }).show();
    }

    /**
     * Deletes depth-first: plain files directly, subfolders by recursion, then the folder itself.
     * A missing path or a non-directory returns at once, and failed deletes are not reported. For
     * palacedata/a/b.txt the order is b.txt, then a, then palacedata.
     */
    private void  deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteDirWihtFile(file);
        }
        // Runs last because File.delete removes a directory only once it is empty.
        dir.delete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each forwarder below runs after the superclass handler and passes the callback's name
        // plus its arguments to the modules.
        SdkManager.Instance().invokeMethodInModulesByName("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkManager.Instance().invokeMethodInModulesByName("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkManager.Instance().invokeMethodInModulesByName("onStop");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Modules see every key press but cannot consume it, because the return value comes only
        // from the superclass.
        SdkManager.Instance().invokeMethodInModulesByName("onKeyDown", keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        SdkManager.Instance().invokeMethodInModulesByName("onActivityResult", requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkManager.Instance().invokeMethodInModulesByName("onDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkManager.Instance().invokeMethodInModulesByName("onRestart");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkManager.Instance().invokeMethodInModulesByName("onNewIntent", intent);
    }


    /**
     * Removes the loading view added in addWaitView on the UI thread; a call after it is gone does
     * nothing.
     */
    public void removeLaunView()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View launchView=mFrameLayout.findViewById(R.id.waitView);
                if(launchView!=null)
                    mFrameLayout.removeView(launchView);
            }
        });
    }

}
