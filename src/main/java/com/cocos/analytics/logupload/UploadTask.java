/*
 * Runs once after each addEvent call, on the scheduled thread, and does the same work as the
 * periodic check. It flushes the buffer into the open database and, if records exist and no send
 * is in progress, submits a SendLogTask.
 */
package com.cocos.analytics.logupload;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.log.Logger;

final class UploadTask implements Runnable {
    private LogUploader logUploader;

    UploadTask(LogUploader logUploader) {
        this.logUploader = logUploader;
    }

    @Override
    public final void run() {
        Logger.debug("checkAndUploadLog");
        //如果未初始化返回
        if(!CAAgent.isInited()) {
            return;
        }

        if (!EventDatabase.isOpen()) {
            EventDatabase.init();
        }

        if (!EventDatabase.isOpen()) {
            Logger.error("checkAndUploadLog, database is not open!");
            return;
        }

        //将缓存数据列表的内容全部提交到数据库中
        logUploader.flushPendingEvents();

        int count = EventDatabase.recordCount();
        //如果数据库中没有数据直接返回，暂时也不结束线程，如果数据库中有消息记录，启动线程去发送
        if (count != 0) {
            // This task shares the single scheduled thread with the periodic check, so this
            // null-or-done test on uploadFuture can't interleave with the check's own test.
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
