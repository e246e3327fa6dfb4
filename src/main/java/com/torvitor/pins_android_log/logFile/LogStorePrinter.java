/*
 * Builds key-value records from app log events and hands them to a log producer client for batched
 * remote upload. A lazily created singleton holds the connection settings, app and user context, a
 * server clock offset and a list of pending groups. Callers fill these through setters, and each
 * record copies their values at build time. putEvent builds or accepts a single record, while
 * sendLogList wraps the groups gathered by addLogList into one record. Both reach uploadLog, which
 * drops records while no client exists.
 */
package com.torvitor.pins_android_log.logFile;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.elvishew.xlog.printer.Printer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.pins_android_log.config.LogConst;
import com.torvitor.pins_android_log.log.ConnectLogBean;
import com.torvitor.pins_android_log.log.LogRemormInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LogStorePrinter implements Printer {

    /**
     * Connection defaults. setLogStorePrinter replaces each one only with a non-empty value, and
     * resetOss clears only the two keys.
     */
    private String endpoint = "https://cn-beijing.log.aliyuncs.com";//阿里云服务器地址
    private String projectName = "pins-app";//阿里云项目名称
    private String logStoreName = "remote-ctrl-log";//阿里云日志名称
    private String accesskeyid = "";//阿里云AccessKey
    private String accesskeysecret = "";//阿里云KeySecret
    private String logFileName = "log_dat";//日志文件名称
    private String logFilePath = "/PINS/alog/";//日志文件路径
    String topic = "joinpins_android_patient";//阿里云Topic

    /**
     * Null until initLogStore builds it, and null again after resetOss. uploadLog skips every
     * record while it is null.
     */
    LogProducerClient client = null;
    Log log = new Log();
    /**
     * Context copied into every record. Until the setters run, these hold the text "null", not a
     * null reference.
     */
    String version = "null";
    String user_name = "null";
    String user_id = "null";
    String user_real_id = "null";
    String env = "null";
    String app_type = "";
    /**
     * Records below upload_level are not sent. With the default warning (3), info (2) is skipped
     * and error (4) goes out.
     */
    int upload_level = LogConst.warning;//上传日志等级
    int flush_level = LogConst.warning;//flush等级
    public LogProducerConfig config = null;
    String mBusinessType = "";//业务类型
    String bleAgreement = "";//原始日志蓝牙或者协议信息
    String device_type = "";//设备类型
    /**
     * duration is local time minus server time. Subtracting it from the current local clock
     * estimates the server time for each record.
     */
    long serveTime = 0;//服务器时间
    long mTime = 0;//本地时间
    long duration = 0;//时间差
    /**
     * Each map is one group of key-value pairs built by addLogList and sent as part of one record
     * by sendLogList.
     */
    List<Map<String, String>> logList = new ArrayList<>();//日志列表

    static LogStorePrinter logStorePrinter;

    /**
     * Merges the settings, then rebuilds the client. For example, an info with only a new topic
     * keeps the current keys and endpoint, destroys the old client and builds a new one with the
     * new topic.
     */
    public void setLogStorePrinter(LogRemormInfo info) {
        if (!info.getAccesskeyid().isEmpty()) accesskeyid = info.getAccesskeyid();
        if (!info.getAccesskeysecret().isEmpty()) accesskeysecret = info.getAccesskeysecret();
        if (!info.getTopic().isEmpty()) topic = info.getTopic();
        if (!info.getProjectName().isEmpty()) projectName = info.getProjectName();
        if (!info.getLogStoreName().isEmpty()) logStoreName = info.getLogStoreName();
        if (!info.getEndpoint().isEmpty()) endpoint = info.getEndpoint();
        if (!info.getLogFileName().isEmpty()) logFileName = info.getLogFileName();
        if (!info.getLogPath().isEmpty()) logFilePath = info.getLogPath();
        initLogStore();
    }

    /**
     * With both keys cleared, later initLogStore calls also end here until setLogStorePrinter
     * supplies new keys. The client is destroyed before its reference is dropped.
     */
    public void resetOss() {
        accesskeyid = "";
        accesskeysecret = "";
        config = null;
        if (client != null) client.destroyLogProducer();
        client = null;
    }

    /**
     * config is assigned before the client is constructed. If LogProducerClient throws, config
     * stays set while client is null, and this returns false.
     */
    public boolean initCompeted() {
        return config != null && client != null;
    }

    /**
     * Called from the constructor and from setLogStorePrinter. At construction the keys are still
     * empty, so the first call resets and returns without building a client.
     */
    private void initLogStore() {

        try {
            if (accesskeyid.isEmpty() || accesskeysecret.isEmpty()) {
                resetOss();
                return;
            }
            // The previous client is destroyed first, so repeated setLogStorePrinter calls leave
            // only one live client.
            if (client != null) {
                client.destroyLogProducer();
                client = null;
            }
            config = new LogProducerConfig(endpoint, projectName, logStoreName, accesskeyid, accesskeysecret); // 创建LogProducerConfig
            config.setTopic(topic);
            // A batch is capped at 1 MiB (1024 * 1024 bytes) or 1024 records, with a 3000 ms
            // packet timeout. Buffered data is capped at 64 MiB.
            config.setPacketLogBytes(1024 * 1024);
            config.setPacketLogCount(1024);
            config.setPacketTimeout(3000);
            config.setMaxBufferLimit(64 * 1024 * 1024);
            config.setSendThreadCount(1);
            // On-disk buffering is switched off with 0; the persistent path and limits below are
            // still configured.
            config.setPersistent(0);
            String file=getSdcardPath(logFilePath)+File.separator+"log_data";
            config.setPersistentFilePath(file);
            config.setPersistentForceFlush(1);
            config.setPersistentMaxFileCount(10);
            config.setPersistentMaxFileSize(1024 * 1024);
            config.setPersistentMaxLogCount(65536);
            config.setConnectTimeoutSec(10);
            config.setSendTimeoutSec(15);
            config.setDestroyFlusherWaitSec(2);
            config.setDestroySenderWaitSec(2);
            config.setCompressType(1);
            config.setNtpTimeOffset(3);
            // The maximum log delay is 7 * 24 * 3600 = 604800 seconds, one week.
            config.setMaxLogDelayTime(7 * 24 * 3600);
            config.setDropDelayLog(0);
            config.setDropUnauthorizedLog(0);

            // The callback only writes the result, request id, error text and sizes to logcat.
            // Nothing here retries a failed send.
            client = new LogProducerClient(config, new LogProducerCallback() {

                @Override
                public void onCall(int
                                           resultCode, String
                                           reqId, String
                                           errorMessage, int
                                           rawSize, int
                                           compressedSize) {
                    android.util.Log.d("LogProducerCallback", String.format("%s %s %s %s %s", LogProducerResult.fromInt(resultCode), reqId, errorMessage, rawSize, compressedSize));

                }
            });

        } catch (LogProducerException e) {
            e.printStackTrace();
        }

    }


    public static LogStorePrinter getInstance() {
        if (logStorePrinter == null) {
            logStorePrinter = new LogStorePrinter();
        }
        return logStorePrinter;
    }

    private LogStorePrinter() {
        initLogStore();
    }

    @Override
    public void println(int logLevel, String tag, String msg) {

    }

    /**
     * The two-argument form leaves app_type unchanged.
     */
    public void setAppConfig(String version, String env) {
        this.version = version;
        this.env = env;
    }

    public void setAppConfig(String version, String env, String app_type) {
        this.version = version;
        this.env = env;
        this.app_type = app_type;
    }

    public void setUserConfig(String user_id, String user_name, String user_real_id) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_real_id = user_real_id;
    }

    /**
     * Example: serveTime 1000 with local time 1500 gives duration 500, so a record made at local
     * time 2000 is stamped 1500. The offset is fixed at this call.
     */
    public void setServeTime(long serveTime) {
        this.serveTime = serveTime;
        mTime = System.currentTimeMillis();
        duration = mTime - serveTime;
    }

    public void setUpload_level(int upload_level, int flush_level) {
        this.upload_level = upload_level;
        this.flush_level = flush_level;
    }

    /**
     * level must be 0..4. Otherwise LogLevel is null: putEvent with an info map sends it as "null",
     * and the toString call in the other putEvent throws.
     * Info is added only when non-empty, as a pretty-printed JSON string.
     */
    private LinkedHashMap<String, Object> buildStructuredLog(
            String msg,
            LinkedHashMap<String, Object> info,
            int level,
            String businessType
    ) {
        LinkedHashMap<String, Object> contentMap = new LinkedHashMap<>();
        contentMap.put("Message", msg);
        if (!info.isEmpty()) {
            Gson mGson = new GsonBuilder().setPrettyPrinting().create();
            String jsonInfo = mGson.toJson(info);
            contentMap.put("Info", jsonInfo);
        }
        contentMap.put("LogLevel", LogConst.spareLevel.get(level));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        long currentLocalTime = 0;
        // Any non-zero offset is applied, as in sendLogList.
        if (duration != 0) {
            currentLocalTime = System.currentTimeMillis() - duration;
        } else {
            currentLocalTime = System.currentTimeMillis();
        }
        String americaDate = DateFormatUtils.STANDED_DF_MILI.format(new Date(currentLocalTime));
        contentMap.put("Time", americaDate);
        // An empty or null businessType falls back to mBusinessType, the last non-empty type given
        // to sendLogList.
        contentMap.put("BusinessType", TextUtils.isEmpty(businessType) ? mBusinessType : businessType);
        contentMap.put("AppBuild", version);
        contentMap.put("EnvironmentCode", env);
        contentMap.put("DeviceInfo", Build.MANUFACTURER + "-" + Build.MODEL);
        contentMap.put("UserId", user_id);
        contentMap.put("Username", user_name);
        contentMap.put("RealUserId", user_real_id);
        return contentMap;
    }

    /**
     * Renders a record as text in insertion order. For a map from buildStructuredLog, the bare
     * Message line comes first, then key: value lines, then a dashed separator.
     */
    private String formatLogToLines(LinkedHashMap<String, Object> contentMap) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, Object> entry : contentMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if ("Info".equals(key) && value instanceof LinkedHashMap) {
                // 嵌套展开 Info
                sb.append("Info:\n");
                for (Map.Entry<String, String> subEntry : ((LinkedHashMap<String, String>) value).entrySet()) {
                    sb.append("  ").append(subEntry.getKey()).append(": ")
                            .append(subEntry.getValue()).append("\n");
                }
            } else if ("Message".equals(key)) {
                sb.append(value).append("\n"); // Message 放在最上面
            } else {
                sb.append(key).append(": ").append(value).append("\n");
            }
        }

        // 添加分隔线
        sb.append("--------------------------------------------------------------------------------")
                .append("\n");

        // trim drops the newline after the separator, along with any leading whitespace in the
        // Message.
        return sb.toString().trim(); // 去掉首尾空行
    }

    /**
     * The record is built before the level check. PINS_LOG holds Message, a newline and info's
     * toString, e.g. "Done\n{id=5}". The JSON Info entry is left out, so info appears only in
     * PINS_LOG.
     */
    public void putEvent(String Message, LinkedHashMap<String, Object> info, int level, String businessType) {
        LinkedHashMap<String, Object> contentMap = buildStructuredLog(Message, info, level, businessType);
        if (level >= upload_level) {
            Log log = new Log(); // 创建Log
            log.putContent("PINS_LOG", Message + "\n" + info.toString());
            for (Map.Entry<String, Object> entry : contentMap.entrySet()) {
                String key = entry.getKey();
                if (!key.equals("Info")) {
                    // String.valueOf turns a null value into the text "null" instead of throwing.
                    String value = String.valueOf(entry.getValue());
                    log.putContent(key, value);
                }
            }
            uploadLog(log);
        }
    }

    /**
     * Same record shape without info. Here toString is used, so any null value, such as a null
     * Message or a user field set to null, throws NullPointerException.
     */
    public void putEvent(String Message, int level, String businessType) {
        LinkedHashMap<String, Object> contentMap = buildStructuredLog(Message, new LinkedHashMap<>(), level, businessType);

        if (level >= upload_level) {
            Log log = new Log(); // 创建Log
            log.putContent("PINS_LOG", Message);

            for (Map.Entry<String, Object> entry : contentMap.entrySet()) {
                String key = entry.getKey();
                if (!key.equals("Info")) {
                    String value = entry.getValue().toString();
                    log.putContent(key, value);
                }
            }
            uploadLog(log);
        }
    }


    /**
     * Sends a caller-built record without any level check. A user field is filled only when its
     * key is already present with an empty or null value. For example, an empty UserId becomes
     * user_id, while a record without Username stays without it.
     */
    public void putEvent(Log log) {
        //防报空
        if (log.getContent().containsKey("UserId")) {
            String value = log.getContent().get("UserId");
            if (value == null || value.isEmpty()) {
                log.putContent("UserId", user_id);
            }
        }
        if (log.getContent().containsKey("Username")) {
            String value = log.getContent().get("Username");
            if (value == null || value.isEmpty()) {
                log.putContent("Username", user_name);
            }
        }
        if (log.getContent().containsKey("RealUserId")) {
            String value = log.getContent().get("RealUserId");
            if (value == null || value.isEmpty()) {
                log.putContent("RealUserId", user_real_id);
            }
        }
        uploadLog(log);
    }

    /**
     * Also clears device_type and bleAgreement, so putDeviceType and putBleAgreement must be
     * called again for each batch.
     */
    public void clearLogList() {
        logList.clear();
        device_type = "";
        bleAgreement = "";
    }

    /**
     * Example: ("a","1",true) then ("b","2",false) gives [{a=1, b=2}], and ("c","3",true) then
     * starts a second map. A repeated key in the same group overwrites the earlier value.
     */
    public void addLogList(String key, String value, boolean isInit) {
        if (isInit || logList.isEmpty()) {
            Map<String, String> map = new HashMap<>();
            map.put(key, value);
            logList.add(map);
        } else {
            Map<String, String> map = logList.get(logList.size() - 1);
            map.put(key, value);
        }
    }

    public void putDeviceType(String device_type) {
        this.device_type = device_type;
    }

    public void putBleAgreement(String bleAgreement) {
        this.bleAgreement = bleAgreement;
    }

    /**
     * businessType is stored even when the level is too low, so it becomes the default for later
     * records. Below the threshold, logList is cleared and nothing is sent.
     */
    public void sendLogList(int level, String businessType, boolean success, String bleAgreementName, String cmd_info, String byte_info) {
        // The status text is one of two fixed labels chosen by success. The bean takes the current
        // logList, user name, device type and stored bleAgreement.
        ConnectLogBean connectLogBean = new ConnectLogBean(logList, success ? "成功" : "失败", user_name, device_type, bleAgreement, byte_info, cmd_info);
        if (!TextUtils.isEmpty(businessType)) {
            mBusinessType = businessType;
        }
        // Discarding here also resets device_type and bleAgreement through clearLogList.
        if (level < upload_level) {
            clearLogList();
            return;
        }
        Log log = new Log();
        // PINS_LOG is bleAgreementName, a colon, then the bean as JSON. It is serialised here,
        // before clearLogList runs at the end, so the groups are still in the record.
        log.putContent("PINS_LOG", bleAgreementName + ":" + JsonTools.toString(connectLogBean));
        log.putContent("LogLevel", LogConst.spareLevel.get(level));
        log.putContent("BusinessType", mBusinessType);
        log.putContent("AppBuild", version);
        log.putContent("EnvironmentCode", env);
        //时间差距
        long currentLocalTime = 0;
        if (duration != 0) {
            currentLocalTime = System.currentTimeMillis() - duration;
        } else {
            currentLocalTime = System.currentTimeMillis();
        }

        String americaDate = DateFormatUtils.STANDED_DF_MILI.format(new Date(currentLocalTime));
        log.putContent("Time", americaDate);
        log.putContent("UserId", user_id);
        log.putContent("Username", user_name);
        log.putContent("RealUserId", user_real_id);
        uploadLog(log);
        clearLogList();
    }

    /**
     * Records are dropped while client is null. Any exception from addLog is caught here and not
     * rethrown, so callers never see upload errors.
     */
    private void uploadLog(Log log) {
        try {
            if (client != null) {
                LogProducerResult result = client.addLog(log, 1);
                System.out.printf("%s %s%n", result, "aliyun uploadLog：" + result.isLogProducerResultOk());
            }
        } catch (Exception e) {
        }
    }


    /**
     * logFilePath is appended directly, so it should start with a separator. The default
     * /PINS/alog/ yields the external DCIM files directory followed by /PINS/alog/.
     */
    public static String getSdcardPath(String logFilePath) {
        Context c = new ContextWrapper(SystemTools.getApplication());
        File f = c.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        return f.getAbsolutePath() + logFilePath;
    }
}
