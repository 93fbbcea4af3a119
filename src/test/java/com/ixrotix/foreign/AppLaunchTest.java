/*
 * Starts the app from its launcher intent under Robolectric and follows the splash until it starts
 * the next activity. The tests check the SDK setup at app start and the wait animation when there
 * is no OBB. They also check how the OBB archive is unpacked into the update folder: once, again
 * after a damaged copy, and not at all when an entry leads outside the folder.
 */
package com.ixrotix.foreign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.ixrotix.palace.AppActivity;
import com.ixrotix.palace.R;
import com.ixrotix.palace.en.AFApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** App start and the splash, started from the launcher intent as Android starts the app. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    private final AFApplication app = (AFApplication) RuntimeEnvironment.getApplication();
    /**
     * The folder the OBB entries are unpacked into; tests read files from it to see what was
     * written.
     */
    private final File updateDir = new File(app.getFilesDir(), "palacedata/update/2.0.13");
    private ForeignLaunchActivity splash;

    /** Starts the launcher intent, then runs the splash until it opens the game or gives up. */
    private Intent launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the launch intent, so the test runs whatever activity the
        // manifest marks as launcher; the cast fails if that is not ForeignLaunchActivity.
        splash = (ForeignLaunchActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Idles past launch_close_time first, so the splash's delayed steps have run before
        // polling starts.
        ShadowLooper.idleMainLooper(app.getResources().getInteger(R.integer.launch_close_time), TimeUnit.MILLISECONDS);
        // Polls up to 300 times with 10 ms sleeps, running posted main-thread tasks before each
        // check; null means the splash started nothing in that time.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * Android's main expansion file name: main, the version code, then the package, under
     * Android/obb.
     */
    private final File obb = new File(Environment.getExternalStorageDirectory(),
            "Android/obb/com.cookie.palace.en/main.11.com.cookie.palace.en.obb");

    private void writeObb(String... names) throws Exception {
        obb.getParentFile().mkdirs();
        // Each entry holds "data of " plus its name, so a test can tell exactly which entries were
        // written out.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("data of " + name).getBytes());
                zip.closeEntry();
            }
        }
    }

    @Test
    public void appStartSetsUpTheSdksWithTheManifestChannel() {
        // App start alone, with no activity yet, sets the channel on the application and in crash
        // reporting, and starts Facebook and AppsFlyer.
        assertEquals("en", app.getOpr());
        assertEquals("en", CrashReport.getAppChannel());
        assertTrue(FacebookSdk.isInitialized());
        assertFalse(AppsFlyerLib.getInstance().isStopped());
    }

    @Test
    public void withoutObbTheWaitAnimationShowsAndTheGameOpens() throws Exception {
        Intent game = launch();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.logo).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.loadBg).getVisibility());
        ImageView wait = splash.findViewById(R.id.waitAnimation);
        assertEquals(View.VISIBLE, wait.getVisibility());
        assertTrue(((AnimationDrawable) wait.getBackground()).isRunning());
        // Opening the game activity from the intent the splash started shows its own wait view.
        AppActivity appActivity = Robolectric.buildActivity(AppActivity.class, game).setup().get();
        assertTrue(appActivity.findViewById(R.id.waitView).isShown());
    }

    @Test
    public void obbIsUnpackedWithProgressOnceBeforeTheGameOpens() throws Exception {
        writeObb("a.txt", "res/b.txt");
        assertEquals(AppActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("data of res/b.txt", new String(Files.readAllBytes(new File(updateDir, "res/b.txt").toPath())));
        assertEquals("100%", ((TextView) splash.findViewById(R.id.tvProgress)).getText().toString());

        // A folder already filled is not unpacked again.
        writeObb("c.txt");
        assertEquals(AppActivity.class.getName(), launch().getComponent().getClassName());
        assertFalse(new File(updateDir, "c.txt").exists());
    }

    @Test
    public void aDamagedObbOpensTheGameAndIsUnpackedAgainNextTime() throws Exception {
        // Cut off inside the second entry: its size is unknown, the first entry is unpacked, then reading fails.
        writeObb("a.txt", "res/b.txt");
        byte[] whole = Files.readAllBytes(obb.toPath());
        // ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset of the second
        // entry's name in its local header; keeping the name plus 4 bytes cuts that entry off
        // inside its data.
        int second = new String(whole, "ISO-8859-1").indexOf("res/b.txt");
        Files.write(obb.toPath(), Arrays.copyOf(whole, second + "res/b.txt".length() + 4));
        assertEquals(AppActivity.class.getName(), launch().getComponent().getClassName());
        // The first entry was written before reading failed, and the game still opens.
        assertTrue(new File(updateDir, "a.txt").exists());

        writeObb("a.txt", "res/b.txt");
        // The whole archive is unpacked on this launch even though a.txt from the failed run is
        // present.
        assertEquals(AppActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("data of res/b.txt", new String(Files.readAllBytes(new File(updateDir, "res/b.txt").toPath())));
    }

    @Test
    public void anEntryEscapingTheFolderAbortsTheUnpack() throws Exception {
        // A sibling folder whose name starts with the version's escapes too.
        writeObb("../2.0.13-old/x", "a.txt");
        assertEquals(AppActivity.class.getName(), launch().getComponent().getClassName());
        assertFalse(new File(updateDir.getParentFile(), "2.0.13-old/x").exists());
        assertFalse(new File(updateDir, "a.txt").exists());
    }
}
