/*
 * Drives the LogUploader's tasks by hand under Robolectric, against a local collector at the app's
 * configured address. The tests check four things: stored events are sent in order and then
 * removed, records survive while the collector is down, nothing happens before init, and
 * heartbeats are added only after enableHeartbeat.
 */
package com.cocos.analytics.logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.AnalyticsEvent;
import com.ixrotix.palace.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import servers.LogCollector;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {
    private LogCollector collector;

    @Before
    public void newProcess() {
        // CAAgent and EventDatabase keep static state across tests in one JVM; clearing inited and
        // db makes each test start as a new process would, so CAAgent.init runs again and the
        // database is reopened.
        ReflectionHelpers.setStaticField(CAAgent.class, "inited", false);
        ReflectionHelpers.setStaticField(EventDatabase.class, "db", null);
    }

    @After
    public void stopCollector() {
        if (collector != null) {
            collector.stop();
        }
    }

    private void startCollector() throws Exception {
        // The collector listens at the same string resource that SendLogTask posts to, so the real
        // send path is used.
        collector = new LogCollector(RuntimeEnvironment.getApplication().getString(R.string.analytics_collector_url));
    }

    private static AnalyticsEvent event(String name) {
        return new AnalyticsEvent() {
            @Override
            public JSONObject toJson() {
                return new JSONObject(java.util.Map.of("event", name));
            }
        };
    }

    /** Waits up to 5 s, running the periodic check as its scheduler would, until done holds. */
    private static void checkUntil(LogUploader uploader, BooleanSupplier done) throws Exception {
        // 50 rounds of 100 ms give the 5 s limit; the condition is checked before each round, so
        // one that already holds costs no round.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            new CheckUploadTask(uploader).run();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private List<String> received() throws Exception {
        List<String> events = new ArrayList<>();
        for (JSONArray batch : collector.batches) {
            for (int i = 0; i < batch.length(); i++) {
                // The test expects each record stored through addEvent to carry the type
                // userEvent; data is the event JSON as a string, so it is parsed again to reach
                // the name.
                assertEquals("userEvent", batch.getJSONObject(i).getString("type"));
                events.add(new JSONObject(batch.getJSONObject(i).getString("data")).getString("event"));
            }
        }
        return events;
    }

    @Test
    public void storedEventsAreSentAndRemoved() throws Exception {
        CAAgent.init(RuntimeEnvironment.getApplication());
        startCollector();
        LogUploader uploader = new LogUploader();
        uploader.addEvent(event("open"));
        uploader.addEvent(event("click"));
        // Both halves are needed: the batch arrives before the 200 answer leads to the delete, so
        // waiting only for the batch could still find the records stored.
        checkUntil(uploader, () -> collector.batches.size() > 0 && EventDatabase.recordCount() == 0);
        assertEquals(List.of("open", "click"), received());
    }

    @Test
    public void recordsStayWhileTheCollectorIsDown() throws Exception {
        CAAgent.init(RuntimeEnvironment.getApplication());
        LogUploader uploader = new LogUploader();
        uploader.addEvent(event("offline"));
        // No collector is running, so the post fails; waiting until uploadFuture is done means an
        // upload run finished with the record still stored.
        checkUntil(uploader, () -> EventDatabase.isOpen() && EventDatabase.recordCount() == 1
                && uploader.uploadFuture != null && uploader.uploadFuture.isDone());
        assertEquals(1, EventDatabase.recordCount());

        startCollector();
        checkUntil(uploader, () -> EventDatabase.recordCount() == 0);
        assertEquals(List.of("offline"), received());
    }

    @Test
    public void beforeInitTheTasksDoNothing() {
        LogUploader uploader = new LogUploader();
        uploader.addEvent(event("early"));
        // Neither task opens the database before CAAgent.init, which the assertion below checks.
        new UploadTask(uploader).run();
        new CheckUploadTask(uploader).run();
        assertFalse(EventDatabase.isOpen());
    }

    @Test
    public void heartbeatsAreAddedOnlyWhileEnabled() throws Exception {
        CAAgent.init(RuntimeEnvironment.getApplication());
        LogUploader uploader = new LogUploader();
        EventDatabase.init();
        // Without enableHeartbeat the task adds nothing, so flushing leaves the table empty.
        new HeartbeatTask(uploader).run();
        uploader.flushPendingEvents();
        assertEquals(0, EventDatabase.recordCount());

        uploader.enableHeartbeat();
        new HeartbeatTask(uploader).run();
        uploader.flushPendingEvents();
        try (Cursor records = EventDatabase.queryRecords()) {
            assertTrue(records.moveToNext());
            JSONObject beat = new JSONObject(new String(records.getBlob(2), StandardCharsets.UTF_8));
            assertEquals("heartbeat", beat.getString("event"));
            assertEquals("com.cookie.palace.en", beat.getString("package"));
        }
    }
}
