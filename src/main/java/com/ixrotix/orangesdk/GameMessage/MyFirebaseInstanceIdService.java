/*
 * Logs the Firebase instance ID token each time the platform refreshes it; the token is not sent
 * anywhere from this service.
 */
package com.ixrotix.orangesdk.GameMessage;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String Tag = "MyFirebasePush";

    @Override
    public void onTokenRefresh() {
        String refreshedTokten = FirebaseInstanceId.getInstance().getToken();
        Log.d(Tag,"refresh token: " + refreshedTokten);
    }

    public void sendRegistrationToServer(String token) {

    }
}
