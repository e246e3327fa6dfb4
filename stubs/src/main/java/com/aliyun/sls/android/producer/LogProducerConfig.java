// Stand-in for the Aliyun SLS log producer's LogProducerConfig (com.aliyun.sls.android.producer): the endpoint, project,
// store and keys, and the settings the callers give (only the log count cap is used by the stand-in client).
package com.aliyun.sls.android.producer;

public class LogProducerConfig {
    final String endpoint, project, logstore;
    String topic;
    int maxLogCount = 65536;

    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId, String accessKeySecret) throws LogProducerException {
        if (endpoint == null || project == null || logstore == null) throw new LogProducerException("endpoint, project and logstore are required");
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
    }

    public void setTopic(String topic) { this.topic = topic; }
    public void setPacketLogBytes(int v) { }
    public void setPacketLogCount(int v) { }
    public void setPacketTimeout(int v) { }
    public void setMaxBufferLimit(int v) { }
    public void setSendThreadCount(int v) { }
    public void setPersistent(int v) { }
    public void setPersistentFilePath(String v) { }
    public void setPersistentForceFlush(int v) { }
    public void setPersistentMaxFileCount(int v) { }
    public void setPersistentMaxFileSize(int v) { }
    public void setPersistentMaxLogCount(int v) { maxLogCount = v; }
    public void setConnectTimeoutSec(int v) { }
    public void setSendTimeoutSec(int v) { }
    public void setDestroyFlusherWaitSec(int v) { }
    public void setDestroySenderWaitSec(int v) { }
    public void setCompressType(int v) { }
    public void setNtpTimeOffset(int v) { }
    public void setMaxLogDelayTime(int v) { }
    public void setDropDelayLog(int v) { }
    public void setDropUnauthorizedLog(int v) { }
}
