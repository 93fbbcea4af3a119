/*
 * Turns broadcast intents whose action ends in ".PS_NOTIFY" into system notifications. onReceive
 * reads the notification fields from the intent extras and fills gaps with the app name or an
 * empty string. It then passes them to onNotify, which can also be called directly. onNotify
 * resolves the icon by drawable name and the target activity by class name, and posts a
 * notification that opens that activity when tapped.
 */
package com.ixrotix.orangesdk.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class PSReceiver extends BroadcastReceiver {

    private static final String TAG = PSReceiver.class.getSimpleName();

	static public String LOCAL_NOTIFY = ".PS_NOTIFY";
	
	@Override
	public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "received: " + intent.getAction());

        // Without this check the endsWith call below would throw on an intent with no action.
        if (intent.getAction() == null) {
            return;
        }
        //receiver from push service. local notify
        if(intent.getAction().endsWith(LOCAL_NOTIFY)){
        	
            Bundle extras = intent.getExtras();
            if(extras == null){
                return;
            }
            
            // A missing id becomes 0, and posting with an id already shown replaces that
            // notification.
            int id = extras.getInt("id", 0);
            String ticker = extras.getString("ticker");
            String title = extras.getString("title");
            String text = extras.getString("text");
            String iconName = extras.getString("iconName");
            String activityName = extras.getString("activityName");
            String appName = extras.getString("appName");
            // If appName is also missing, ticker or title stays null.
            if(ticker == null || ticker.length() == 0){
            	ticker = appName;
            }
            if(title == null || title.length() == 0){
            	title = appName;
            }

            if(text == null){
                text = "";
            }

            onNotify(context, id, ticker, title, text, iconName, activityName);
        }
	}
	
    public static void onNotify(Context context, int id, String ticker, String title, String text, String iconName, String activityName) {

        if (context == null) {
            return;
        }

        // getIdentifier returns 0 when no drawable has that name, and then nothing is posted.
        int identifier = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        if (identifier == 0) {
            return;
        }

        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationMgr == null) {
            return;
        }

        try {

            // An unknown or null class name throws here; the catch below logs it and no
            // notification appears.
            Intent intent = new Intent(context, Class.forName(activityName));
            // A receiver context has no task of its own, so the activity must be started in a new
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
            // reused and updated rather than a new one created.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pendingIntent == null) {
                return;
            }

            // Auto-cancel removes the notification once tapped, and only the default sound is
            // applied.
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(identifier)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(ticker)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent).build();
            if (notification == null) {
                return;
            }

            notificationMgr.notify(id, notification);

        } catch (Exception e) {
            Log.e(TAG, "onNotify error!", e);
        }
    }
}
