/*
 * Runs every 30 seconds on the uploader's scheduled thread. Once the agent is initialised and the
 * database is open, it moves buffered events into the database. If any records are stored, it
 * starts a SendLogTask unless one is still running.
 */
package com.cocos.analytics.logupload;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.log.Logger;

final class CheckUploadTask implements Runnable {
    private LogUploader logUploader;

    CheckUploadTask(LogUploader logUploader) {
        this.logUploader = logUploader;
    }

    @Override
    public final void run() {
        Logger.debug("checkAndUploadLog");
        //如果未初始化返回
        if(!CAAgent.isInited()) {
            return;
        }

        // The database gets one init attempt per run. The second check skips the run if it is
        // still closed, and the next tick retries.
        if (!EventDatabase.isOpen()) {
            EventDatabase.init();
        }

        if (!EventDatabase.isOpen()) {
            Logger.error("checkAndUploadLog, database is not open!");
            return;
        }

        //定期检测将缓存数据列表的内容全部提交到数据库中
        logUploader.flushPendingEvents();

        int count = EventDatabase.recordCount();
        //如果数据库中没有数据直接返回，暂时也不结束线程，如果数据库中有消息记录，启动线程去发送
        if (count != 0) {
            // A null future means no send was ever submitted, and a done one means the last send
            // finished.
            boolean shouldUpload = logUploader.uploadFuture == null;
            if (!shouldUpload) {
                shouldUpload = logUploader.uploadFuture.isDone();
            }

            if (shouldUpload) {
                logUploader.uploadFuture = logUploader.uploadExecutor.submit(new SendLogTask(logUploader));
            }

        }
    }
}
