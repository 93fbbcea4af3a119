/*
 * Tests the game activity under Robolectric. The wait view is sized to the screen until
 * BridgeEntry.removeLaunView takes it away. The auto-repair dialog deletes palacedata and
 * relaunches. Back pressed twice within two seconds exits. Lifecycle calls are forwarded to
 * SdkManager modules. Each test begins from an activity already set up through the controller, and
 * it reads dialogs, toasts and started intents back through Robolectric shadows, idling the main
 * looper after each action that may post work.
 */
package com.ixrotix.palace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixrotix.orangesdk.base.PlatformGLSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The game screen: wait view, auto repair, Back to exit and the modules' lifecycle calls. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * setup() in startGame runs create, start and resume on this controller, and later tests drive
     * further lifecycle steps, such as pause and resume, through the same controller.
     */
    private final ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
    private AppActivity activity;

    @Before
    public void startGame() {
        activity = controller.setup().get();
    }

    @Test
    public void waitViewShowsUntilTheGameRemovesIt() {
        View waitView = activity.findViewById(R.id.waitView);
        ImageView loadBg = waitView.findViewById(R.id.loadBg);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(width, loadBg.getLayoutParams().width);
        // The height is the screen width divided by this fixed factor, truncated to int: a
        // 480-pixel-wide screen gives (int) 1039.36 = 1039.
        assertEquals((int) (width / 0.4618226600985222), loadBg.getLayoutParams().height);
        ImageView wait = waitView.findViewById(R.id.waitAnimation);
        assertTrue(((AnimationDrawable) wait.getBackground()).isRunning());

        // Called statically from outside the activity; the looper idle lets any removal posted to
        // the main thread run before the view is looked up.
        BridgeEntry.removeLaunView();
        ShadowLooper.idleMainLooper();
        assertNull(activity.findViewById(R.id.waitView));
    }

    @Test
    public void autoRepairAsksOnceThenDeletesTheDataAndRelaunches() {
        // Only the folders are created, because the test checks whether a folder exists, not the
        // file a.txt.
        File data = new File(activity.getFilesDir(), "palacedata/update/2.0.13/a.txt");
        data.getParentFile().mkdirs();
        View repair = activity.findViewById(R.id.btnAutoRepair);

        repair.performClick();
        repair.performClick();
        // Two clicks showed only one dialog, so a second click while the dialog is open stacks no
        // new one.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.PalaceLocalization_2), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.PalaceLocalization_1), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.PalaceLocalization_4), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Back closes it as well, and the button asks again.
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        repair.performClick();
        // The count covers the whole test, so 2 means exactly one new dialog after the cancel.
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button closes the dialog without deleting anything, so the update folder is
        // still there.
        assertTrue(data.getParentFile().exists());

        repair.performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.PalaceLocalization_3), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming removes the whole palacedata folder, not only its update subfolder, and then
        // starts the launch activity.
        assertFalse(new File(activity.getFilesDir(), "palacedata").exists());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ixrotix.palace.en.LaunchActivity", relaunch.getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The GL surface view holds focus, so the Back key events dispatched below pass through it
        // first.
        assertTrue(activity.findViewById(android.R.id.content).findFocus() instanceof PlatformGLSurfaceView);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.PalaceLocalization_5), ShadowToast.getTextOfLatestToast());
        // A first press only shows the PalaceLocalization_5 toast and leaves the activity running.
        assertFalse(activity.isFinishing());

        // After two seconds the first press no longer counts.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Once two seconds have passed, this press counts as a new first press, so the next one,
        // with no time advanced, exits.
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleCallsReachTheModulesThatHaveThem() {
        // A fresh start, with no saved state, calls onCreate too.
        List<String> calls = new ArrayList<>();
        // The module is a plain Object with only a public onCreate, so it can be reached only by
        // finding that method on the module's class; modules share no interface.
        SdkManager.Instance().addModule(new Object() {
            public void onCreate(Bundle savedInstanceState) {
                calls.add("onCreate " + savedInstanceState);
            }
        });
        // A second activity is built because the module is added after startGame's activity was
        // created; its fresh create passes a null Bundle, hence "onCreate null".
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(List.of("onCreate null"), calls);
        // Clears the logs so the checks below see only what the pause, the resume and the result
        // produce.
        ShadowLog.clear();
        // No module has onPause or onResume: they are skipped.
        controller.pause().resume();
        // A cancelled Google sign-in result reaches the SDK module, which reports the failure.
        activity.onActivityResult(666, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogsForTag("foreignSdk").get(0).msg.contains("failed code = 12501"));
        // SdkManager logged nothing for the skipped onPause and onResume or for the forwarded
        // result.
        assertTrue(ShadowLog.getLogsForTag("SdkManager").isEmpty());
    }
}
