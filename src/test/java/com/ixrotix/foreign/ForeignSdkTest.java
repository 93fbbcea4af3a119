/*
 * Starts the game activity under Robolectric, makes login and pay calls through
 * BridgeEntry.callSdkMethod as the JS bridge does, then answers the screens they start with
 * results. What the game's JS receives is read back from the bridge's evalString log lines, so
 * each check sees the exact script text and its JSON argument.
 */
package com.ixrotix.foreign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.trivialdrive.util.IabHelper;
import com.ixrotix.palace.AppActivity;
import com.ixrotix.palace.BridgeEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Login and purchases, called the way the game's JS calls them, answered as the other screens would. */
@RunWith(RobolectricTestRunner.class)
public class ForeignSdkTest {
    private AppActivity activity;
    private ShadowActivity shadow;

    @Before
    public void startGame() {
        // setup drives the activity through create, start and resume; the log is cleared
        // afterwards so that script calls made during startup don't count.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadow = shadowOf(activity);
        ShadowLog.clear();
    }

    /** What the game's JS received, in order. */
    private static List<String> jsCalls() {
        // Runs posted main-thread work first, so that pending results have reached the log.
        ShadowLooper.idleMainLooper();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJSBridge")) {
            // Each bridge log line starts with "evalString: "; what remains is the script, such as
            // login({...}).
            calls.add(item.msg.substring("evalString: ".length()));
        }
        // Clearing makes each read return only the calls made since the previous read.
        ShadowLog.clear();
        return calls;
    }

    private static JSONObject argument(String call) throws Exception {
        // Takes the text from after the first ( up to, but not including, the last character: for
        // googlePayCallback({"a":1}) that is {"a":1}. A call with no argument, such as
        // exchangeFail(), gives empty text and cannot be parsed.
        return new JSONObject(call.substring(call.indexOf('(') + 1, call.length() - 1));
    }

    /** The game's JS got one login call with these fields. */
    private static void assertLogin(String type, String token, String userId) throws Exception {
        List<String> calls = jsCalls();
        assertEquals(1, calls.size());
        JSONObject login = argument(calls.get(0));
        assertEquals(type, login.getString("type"));
        assertEquals(token, login.getString("token"));
        assertEquals(userId, login.getString("userId"));
    }

    @Test
    public void guestLoginAsksForThePhonePermissionAndKeepsItsId() throws Exception {
        // The request is not answered, as when the user denies it.
        BridgeEntry.callSdkMethod("otherLogin", "guest");
        // The guest login still reports to JS, with type yk and an empty token, even though the
        // permission was never granted.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        List<String> calls = jsCalls();
        assertEquals(1, calls.size());
        JSONObject login = argument(calls.get(0));
        assertTrue(calls.get(0).startsWith("login("));
        assertEquals("", login.getString("token"));
        assertEquals("yk", login.getString("type"));

        // The default login, with no type, is the guest login with the same id.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A null param makes callSdkMethod call the zero-argument login; the same JSON as before
        // shows that the guest id is kept once the permission is granted.
        BridgeEntry.callSdkMethod("login", null);
        assertEquals(login.toString(), argument(jsCalls().get(0)).toString());
    }

    @Test
    public void googleLoginSendsTheAccountAndNothingWhenCancelled() throws Exception {
        BridgeEntry.callSdkMethod("otherLogin", "google");
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(666, signIn.requestCode);
        // A cancelled sign-in produces no script call at all, not even a failure callback.
        shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertTrue(jsCalls().isEmpty());

        BridgeEntry.callSdkMethod("otherLogin", "google");
        signIn = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-42").putExtra("idToken", "g-token"));
        // The result extras id and idToken reach JS as userId and token, with type google.
        assertLogin("google", "g-token", "g-42");
    }

    @Test
    public void facebookLoginSendsTheAccessToken() throws Exception {
        BridgeEntry.callSdkMethod("otherLogin", "facebook");
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        // Facebook login opens the SDK's own activity; the request it carries is needed to build a
        // result that matches it.
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        LoginClient.Request request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertTrue(request.getPermissions().contains("public_profile"));

        // Built with the app's Facebook id and the request's permissions; its token and user id
        // are what JS should receive.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-7", request.getPermissions(),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        shadow.receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.Companion.createTokenResult(request, token)));
        assertLogin("facebook", "fb-token", "fb-7");
    }

    @Test
    public void payRunsThePurchaseFlowAndReportsTheOutcome() throws Exception {
        // The order text starts with {, so callSdkMethod hands pay a JSONObject, matching
        // pay(JSONObject).
        String order = "{\"productId\":\"com.ixrotix.tw_1yb\",\"payload\":\"p-1\"}";
        BridgeEntry.callSdkMethod("pay", order);
        ShadowActivity.IntentForResult purchase = shadow.getNextStartedActivityForResult();
        assertEquals(ForeignSdk.RC_REQUEST, purchase.requestCode);
        shadow.receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        // A cancelled purchase yields exactly one call, exchangeFail with no argument.
        assertEquals(Collections.singletonList("exchangeFail()"), jsCalls());

        // Only a test hands back a paid answer, as the store would send it.
        BridgeEntry.callSdkMethod("pay", order);
        purchase = shadow.getNextStartedActivityForResult();
        String purchaseData = "{\"orderId\":\"GPA.1\",\"productId\":\"com.ixrotix.tw_1yb\",\"developerPayload\":\"p-1\",\"purchaseToken\":\"tok\"}";
        shadow.receiveResult(purchase.intent, Activity.RESULT_OK, new Intent()
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, purchaseData)
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "sig"));
        List<String> calls = jsCalls();
        // googlePayCallback carries the order's productId and payload, each field of the purchase
        // data, the raw purchase data text, the signature, and type google.
        assertTrue(calls.get(0).startsWith("googlePayCallback("));
        JSONObject paid = argument(calls.get(0));
        assertEquals("com.ixrotix.tw_1yb", paid.getString("productId"));
        assertEquals("p-1", paid.getString("payload"));
        assertEquals("sig", paid.getString("signature"));
        assertEquals("GPA.1", paid.getString("orderId"));
        assertEquals("p-1", paid.getString("developerPayload"));
        assertEquals("tok", paid.getString("purchaseToken"));
        assertEquals(purchaseData, paid.getString("purchaseData"));
        assertEquals("google", paid.getString("type"));

        // Without a productId nothing starts.
        BridgeEntry.callSdkMethod("pay", "{\"payload\":\"p-2\"}");
        // No purchase screen starts and JS hears nothing, not even exchangeFail.
        assertNull(shadow.getNextStartedActivityForResult());
        assertTrue(jsCalls().isEmpty());
    }
}
