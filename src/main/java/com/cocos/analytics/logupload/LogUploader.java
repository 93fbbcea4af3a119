/*
 * Buffers analytics events in memory and moves them into the event database, where SendLogTask
 * instances on one upload thread pick them up. One scheduled thread runs the periodic check, the
 * heartbeat, and an UploadTask after each added event. The upload future and the heartbeat flag
 * are package fields shared with those tasks.
 */
package com.cocos.analytics.logupload;

import com.cocos.analytics.event.AnalyticsEvent;
import com.cocos.analytics.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public final class LogUploader {
    /**
     * Static, so appends and buffer swaps are serialised across every LogUploader instance.
     */
    private static final Object eventLock = new Object();
    //定时任务执行线程池
    private ScheduledExecutorService scheduledExecutorService = null;
    ExecutorService uploadExecutor = null;
    /**
     * Read and replaced only by tasks on the single scheduled thread, so it always holds the
     * latest submitted send.
     */
    Future uploadFuture = null;
    private JSONArray mEvents = new JSONArray();
    boolean heartbeatEnable = false;

    /**
     * Starts the scheduled thread at once. The first check runs 30 seconds after construction, and
     * each later one 30 seconds after the previous one ends, because the delay is fixed. The
     * heartbeat follows the same rule at 60 seconds.
     */
    public LogUploader() {
        //记录新事件
        this.scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        //定期检查并发送事件到服务器（目前是30秒检查间隔）
        this.scheduledExecutorService.scheduleWithFixedDelay(new CheckUploadTask(this), 30, 30, TimeUnit.SECONDS);
        //定期发送心跳数据到服务器 1分钟检测发送一次（目前是 60秒 1分钟间隔）
        this.scheduledExecutorService.scheduleWithFixedDelay(new HeartbeatTask(this), 1 * 60, 1 * 60, TimeUnit.SECONDS);
        //上传日志的线程池
        this.uploadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * 添加日志内容到数据库中
     */
    private synchronized void saveRecord(String eventType, String data) {
        if (!EventDatabase.isOpen()) {
            Logger.error("addRecordToDataBase, database init failed!");
            return;
        }

        EventDatabase.insertRecord(eventType, toUtf8Bytes(data));
    }

    /**
     * Null text or an unsupported charset gives a null byte array, which is still passed on to
     * insertRecord.
     */
    private static byte[] toUtf8Bytes(String str) {
        if (str == null) {
            return null;
        } else {
            try {
                return str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
    }

    /**
     * Holds eventLock while writing, so addEvent can't append between the loop and the reset. An
     * element whose read throws is logged and skipped, and the buffer is cleared anyway.
     */
    final void flushPendingEvents() {
        if (mEvents != null) {
            synchronized(eventLock) {
                //将缓存数据列表的内容全部提交到数据库中
                for(int i = 0; i < mEvents.length(); ++i) {
                    try {
                        this.saveRecord("userEvent", mEvents.get(i).toString());
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }

                mEvents = new JSONArray();
            }
        }
    }

    //app退出时，上报数据
    public final void destroy() {
        Logger.debug("destroy...");
        //将缓存数据列表的内容全部提交到数据库中
        this.flushPendingEvents();
    }

    //添加新的事件（用户自定义事件、心跳数据、应用启动、退出时间点等）
    public final void addEvent(AnalyticsEvent event) {
        if (mEvents != null) {
            synchronized(eventLock) {
                //将事件添加到缓冲对列中
                mEvents.put(event.toJson());
                //尝试去提交数据到数据库
                scheduledExecutorService.execute(new UploadTask(this));
            }
        }
    }

    //关闭心跳上报
    public final void disableHeartbeat() {
        this.heartbeatEnable = false;
    }

    //开启心跳上报
    public final void enableHeartbeat() {
        this.heartbeatEnable = true;
    }
}
