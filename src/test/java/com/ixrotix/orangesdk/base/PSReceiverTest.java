/*
 * Checks that PSReceiver turns a PS_NOTIFY broadcast into a posted notification. The title, text
 * and ticker come from the extras, and the app name is used when one of them is missing. Tapping
 * the notification opens the activity named in the extras. The icon is found by its resource name
 * and the activity by its class name. An unknown icon, an unknown class or another action posts
 * nothing. PS_NOTIFY is accepted with differing prefixes.
 */
package com.ixrotix.orangesdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PSReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads back, by id, what the receiver posted through the app's notification manager.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Every intent carries id 7, so each posted notification is read back as notification 7. The
     * title is left out so each test can add it or omit it.
     */
    private static Intent notify(String action, String iconName, String activityName) {
        return new Intent(action).putExtra("id", 7).putExtra("appName", "Palace").putExtra("text", "Your troops are back")
                .putExtra("iconName", iconName).putExtra("activityName", activityName);
    }

    @Test
    public void localNotifyBroadcastPostsTheNotification() {
        // Sent as a real broadcast limited to this app's package, so the receiver must be
        // registered for this action; idling the main looper delivers it before the checks.
        app.sendBroadcast(notify("com.cookie.palace.en.PS_NOTIFY", "ic_notify", "com.ixrotix.palace.en.LaunchActivity")
                .putExtra("title", "Palace news").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Notification notification = notifications.getNotification(7);
        assertEquals("Palace news", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your troops are back", notification.extras.getString(Notification.EXTRA_TEXT));
        // No ticker given: it falls back to the app's name.
        assertEquals("Palace", notification.tickerText.toString());
        assertEquals("com.ixrotix.palace.en.LaunchActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void titleFallsBackToTheAppName() {
        // Calls onReceive directly, without the broadcast machinery; with no title extra, the app
        // name "Palace" becomes the title.
        new PSReceiver().onReceive(app, notify("x.PS_NOTIFY", "ic_notify", "com.ixrotix.palace.AppActivity"));
        assertEquals("Palace", notifications.getNotification(7).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void unknownIconClassOrActionPostsNothing() {
        PSReceiver receiver = new PSReceiver();
        // Each of these three calls has exactly one bad field (the icon, the activity class, then
        // the action), so a single lenient check would post a notification and fail the test.
        receiver.onReceive(app, notify("x.PS_NOTIFY", "no_such_icon", "com.ixrotix.palace.AppActivity"));
        receiver.onReceive(app, notify("x.PS_NOTIFY", "ic_notify", "com.ixrotix.NoSuchActivity"));
        receiver.onReceive(app, notify("x.OTHER", "ic_notify", "com.ixrotix.palace.AppActivity"));
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
