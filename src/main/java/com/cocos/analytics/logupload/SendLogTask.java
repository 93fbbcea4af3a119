/*
 * Reads every stored record in id order into one JSON array of type and data objects. It posts
 * that array to the collector address from the app's string resources, and deletes up to the last
 * id read only on a 200 answer. Records stored while the send runs get higher ids, so they survive
 * the delete. Any exception, from the database, the URL or the network, is logged and leaves the
 * records in place.
 */
package com.cocos.analytics.logupload;

import android.database.Cursor;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.log.Logger;
import com.ixrotix.palace.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the stored records to the collector as one JSON batch, and removes them once the
 * collector accepts it with 200. On any failure they stay for the next check.
 */
final class SendLogTask implements Runnable {
    private LogUploader logUploader;

    SendLogTask(LogUploader logUploader) {
        this.logUploader = logUploader;
    }

    @Override
    public final void run() {
        // Before CAAgent.init, or while EventDatabase.init has not opened the database, there is
        // nothing to read, so the run ends quietly.
        if (!CAAgent.isInited() || !EventDatabase.isOpen()) {
            return;
        }
        try {
            JSONArray batch = new JSONArray();
            long lastId = -1;
            Cursor cursor = EventDatabase.queryRecords();
            try {
                while (cursor.moveToNext()) {
                    // The query orders by _id, so after the loop lastId is the highest id in the
                    // batch; it stays -1 when the table is empty.
                    lastId = cursor.getLong(0);
                    byte[] data = cursor.getBlob(2);
                    // The blob is sent as UTF-8 text and is not parsed, and a null blob becomes
                    // JSON null.
                    batch.put(new JSONObject().put("type", cursor.getString(1))
                            .put("data", data == null ? JSONObject.NULL : new String(data, StandardCharsets.UTF_8)));
                }
            } finally {
                cursor.close();
            }
            if (lastId < 0) {
                return;
            }
            String address = CAAgent.sharedInstance().getContext().getString(R.string.analytics_collector_url);
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(batch.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode waits for the answer, up to the 10 s read timeout; any code other
            // than 200 keeps every record for the next run.
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code == HttpURLConnection.HTTP_OK) {
                EventDatabase.deleteRecords(lastId);
                Logger.debug("sent " + batch.length() + " records");
            } else {
                Logger.error("send failed, response " + code);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
