/*
 * Every 60 seconds, while heartbeats are enabled and the agent has a context, queues a
 * HeartbeatEvent through addEvent, which buffers it and schedules an UploadTask.
 */
package com.cocos.analytics.logupload;

import android.content.Context;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.HeartbeatEvent;
import com.cocos.analytics.log.Logger;

final class HeartbeatTask implements Runnable {
    private LogUploader logUploader;

    HeartbeatTask(LogUploader logUploader) {
        this.logUploader = logUploader;
    }

    /**
     * heartbeatEnable starts false, so nothing is sent until enableHeartbeat is called.
     */
    @Override
    public final void run() {
        //如果心跳没开启，直接不做数据提交
        if(logUploader.heartbeatEnable) {
            Logger.debug("send heartbeat event");
            Context context = CAAgent.sharedInstance().getContext();
            if (context != null) {
                //定期发送心跳消息到服务器（1分钟间隔）
                this.logUploader.addEvent(new HeartbeatEvent(context));
            }
        }
    }
}
