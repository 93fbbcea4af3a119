/*
 * Starts the instance-id service under Robolectric and checks that its first log line under the
 * MyFirebasePush tag is "refresh token: " followed by the current Firebase token.
 */
package com.ixrotix.orangesdk.GameMessage;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIdServiceTest {
    @Test
    public void startedServiceLogsTheAppsToken() {
        // create() runs before startCommand, as Android would run them; the arguments mean no
        // flags and start id 1.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().startCommand(0, 1);
        assertEquals("refresh token: " + FirebaseInstanceId.getInstance().getToken(),
                ShadowLog.getLogsForTag("MyFirebasePush").get(0).msg);
    }
}
