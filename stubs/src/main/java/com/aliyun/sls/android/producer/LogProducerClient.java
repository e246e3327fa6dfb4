// Stand-in for the Aliyun SLS log producer's client (com.aliyun.sls.android.producer): no log service here; it keeps the
// records it is given in memory (up to the configured count, oldest dropped) and tells the callback of each.
package com.aliyun.sls.android.producer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final Deque<Log> logs = new ArrayDeque<>();

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) throw new LogProducerException("config is required");
        this.config = config;
        this.callback = callback;
    }

    public LogProducerResult addLog(Log log, int flush) {
        if (log == null) return LogProducerResult.LOG_PRODUCER_INVALID;
        int size;
        synchronized (logs) {
            if (logs.size() >= Math.max(1, config.maxLogCount)) logs.removeFirst();
            logs.addLast(log);
            size = log.getContent().toString().length();
        }
        if (callback != null) callback.onCall(LogProducerResult.LOG_PRODUCER_OK.ordinal(), String.valueOf(log.getLogTime()), null, size, size);
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    /** Nothing runs in the background here, so there is nothing to stop. */
    public void destroyLogProducer() {
    }

    public List<Log> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }
}
