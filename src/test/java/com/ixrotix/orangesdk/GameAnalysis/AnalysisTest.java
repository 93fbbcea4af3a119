/*
 * Before each test it resets the static module state, turns on the SDKs' debug output and starts
 * the game activity; each test then calls BridgeEntry.callSdkMethod with arguments shaped as JS
 * sends them. Events are compared as lists of name plus parameters, and the test polls for
 * backends that take events off the calling thread.
 */
package com.ixrotix.orangesdk.GameAnalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.measurement.AppMeasurement;
import com.ixrotix.palace.AppActivity;
import com.ixrotix.palace.BridgeEntry;
import com.ixrotix.palace.SdkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's analytics calls, made as JS makes them, read where each SDK shows what it was given:
 * AppsFlyer's and Facebook's debug logs and Firebase's own event listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    private final List<String> firebaseEvents = new ArrayList<>();

    @Before
    public void startGame() {
        // Each test starts the modules afresh, as a new process would.
        ReflectionHelpers.setStaticField(BridgeEntry.class, "sdk", null);
        // Without a fresh SdkManager the old modules would stay listed, and each call would reach
        // each backend twice.
        ReflectionHelpers.setStaticField(SdkManager.class, "_instance", null);
        // Normal permissions, which Android grants at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // These debug switches make AppsFlyer and Facebook log each event they are given, which
        // logs() reads.
        AppsFlyerLib.getInstance().setDebugLog(true);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        Robolectric.buildActivity(AppActivity.class).setup();
        // Registered after setup, so only events logged later are seen; the init check for
        // Firebase uses the backend's log tag instead.
        AppMeasurement.getInstance(RuntimeEnvironment.getApplication()).registerOnMeasurementEventListener(
                (origin, name, params, timestamp) -> {
                    // Firebase's own automatic events (session start and the like) are left out; its
                    // error event about a logged one stays.
                    if (!name.startsWith("_") || name.equals("_err")) {
                        firebaseEvents.add(name + " " + custom(params));
                    }
                });
    }

    private static String custom(Bundle params) {
        // Keeps the event's own keys plus _ev, which names the rejected event in an _err, in
        // sorted order; for example level=7 or _ev=in_app_purchase.
        return params.keySet().stream().filter(k -> !k.startsWith("_") || k.equals("_ev")).sorted()
                .map(k -> k + "=" + params.get(k)).collect(Collectors.joining(","));
    }

    private static List<String> logs(String tag, String prefix) {
        // Keeps the tag's lines that start with prefix and returns the text that follows it.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(prefix))
                .map(l -> l.msg.substring(prefix.length())).collect(Collectors.toList());
    }

    /** AppsFlyer and Firebase take events on threads of their own: waits up to 5 s for the expected ones. */
    private static void assertEventually(List<String> expected, Callable<List<String>> events) throws Exception {
        // Compares before each sleep, so a match ends the wait early; the final assertEquals shows
        // the last list on failure.
        for (int i = 0; i < 50 && !events.call().equals(expected); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, events.call());
    }

    /** Sorted: AppsFlyer sends from a pool of threads. */
    private static List<String> appsFlyerEvents() {
        // The tag carries the AppsFlyer library version, so it changes with that dependency.
        return logs("AppsFlyer_6.12.2", "******* sendTrackingWithEvent: ").stream().sorted().collect(Collectors.toList());
    }

    /** Facebook's app events as the name and the parameters that the backend gave. */
    private static List<String> facebookEvents() throws JSONException {
        List<String> events = new ArrayList<>();
        for (String created : logs("FacebookSDK.AppEvents", "Created app event '")) {
            // The log line ends with the event JSON and a closing quote, which is cut off; keys
            // starting with _, such as _eventName, belong to the SDK and are left out of the
            // parameters.
            JSONObject event = new JSONObject(created.substring(0, created.length() - 1));
            List<String> keys = new ArrayList<>();
            event.keys().forEachRemaining(k -> { if (!k.startsWith("_")) keys.add(k + "=" + event.opt(k)); });
            events.add(event.getString("_eventName") + " " + keys.stream().sorted().collect(Collectors.joining(",")));
        }
        return events;
    }

    private List<String> firebaseEvents() {
        return new ArrayList<>(firebaseEvents);
    }

    @Test
    public void initAndPaymentReachAllThree() throws Exception {
        // App start reaches all three: activate_app in AppsFlyer and Facebook, and the Firebase
        // backend's log line.
        assertEventually(List.of("activate_app"), AnalysisTest::appsFlyerEvents);
        assertEquals("activate_app ", facebookEvents().get(0));
        assertEquals(1, logs("AnalysisFirebase", "FirebaseAnalysis activity_app").size());
        // Clearing makes the checks below see only what setPayment causes.
        ShadowLog.clear();
        firebaseEvents.clear();

        BridgeEntry.callSdkMethod("setPayment",
                "{\"currencyAmonunt\":\"4.99\",\"currencyType\":\"USD\",\"productId\":\"gem\",\"transactionId\":\"T1\"}");
        // setPayment becomes af_purchase in AppsFlyer, while Facebook logs no app event for it.
        assertEventually(List.of("af_purchase"), AnalysisTest::appsFlyerEvents);
        assertTrue(facebookEvents().isEmpty());
        // Firebase is handed in_app_purchase, a name it keeps for its own automatic events.
        assertEventually(List.of("_err _ev=in_app_purchase"), this::firebaseEvents);
    }

    @Test
    public void eventsAreMappedForEachBackend() throws Exception {
        ShadowLog.clear();
        BridgeEntry.callSdkMethod("setEvent",
                "{\"eventName\":\"initiated_checkout\",\"extra\":{\"currencyType\":\"USD\",\"currencyAmonunt\":4.99}}");
        BridgeEntry.callSdkMethod("setEvent", "{\"eventName\":\"af_level_achieved\",\"extra\":{\"af_level\":7}}");
        BridgeEntry.callSdkMethod("setEvent", "{\"eventName\":\"achievement_vip\",\"extra\":{\"vip_level\":3}}");
        BridgeEntry.callSdkMethod("setEvent", "{\"eventName\":\"tutorial_done\"}");
        BridgeEntry.callSdkMethod("registerWithAccountID", "{\"af_registration_method\":\"google\",\"userid\":\"u1\"}");
        // setLogout takes no argument, so the null param calls its zero-argument form; none of the
        // three backends logs an event for it.
        BridgeEntry.callSdkMethod("setLogout", null);

        // AppsFlyer keeps the JS event names, and registration becomes af_complete_registration;
        // the list is sorted because its sends come from several threads.
        assertEventually(List.of("achievement_vip", "af_complete_registration", "af_level_achieved",
                "initiated_checkout", "tutorial_done"), AnalysisTest::appsFlyerEvents);
        // Facebook keeps the call order; af_level_achieved becomes fb_mobile_level_achieved with
        // fb_level, and registration adds an empty fb_currency.
        assertEquals(List.of(
                "initiated_checkout currency=USD,value_to_sum=4.99",
                "fb_mobile_level_achieved fb_level=7",
                "achievement_vip vip_level=3",
                "tutorial_done ",
                "complete_registration fb_currency=,fb_registration_method=google,userid=u1"), facebookEvents());
        // Firebase maps the level, achievement and registration calls to level_up,
        // unlock_achievement and sign_up, and passes other names through.
        assertEventually(List.of(
                "initiated_checkout currency=USD,value_to_sum=4.99",
                "level_up level=7",
                "unlock_achievement achievement_id=3",
                "tutorial_done ",
                "sign_up method=google"), this::firebaseEvents);
    }
}
