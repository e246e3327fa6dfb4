/*
 * Builds structured records from app, user and device state and uploads them through an SLS
 * LogProducerClient. A single shared instance comes from getInstance. The constructor and
 * setLogStorePrinter both call initLogStore, which builds a client only once both access keys are
 * non-empty, and uploadLog does nothing while there is no client. setAppConfig, setUserConfig and
 * setServeTime fill fields that are stamped into every record. putEvent uploads one record at or
 * above upload_level. addLogList, putDeviceType and putBleAgreement collect a connection batch
 * that sendLogList uploads as one record and then clears.
 */
package com.torvitor.base_log.logFile;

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
import com.torvitor.base_log.config.LogConst;
import com.torvitor.pins_android_log.log.ConnectLogBean;
import com.torvitor.base_log.log.LogRemormInfo;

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
     * Filled lazily by getInstance with no locking, so the first call should not race with another
     * thread.
     */
    static LogStorePrinter logStorePrinter;
    private String endpoint = "https://cn-beijing.log.aliyuncs.com";
    private String projectName = "pins-app";

    private String logStoreName = "remote-ctrl-log";
    private String accesskeyid = "";
    private String accesskeysecret = "";

    private String logFileName = "log.dat";
    private String logFilePath = "/PINS/PinsLife2/alog/";
    String topic = "joinpins_android_patient";
    LogProducerClient client = null;
    Log log = new Log();
    String version = "null";
    String user_name = "null";
    String user_id = "null";
    String user_real_id = "null";
    String env = "null";
    String app_type = "";
    /**
     * putEvent and sendLogList skip any record whose level is lower than this.
     */
    int upload_level = LogConst.warning;
    int flush_level = LogConst.warning;
    public LogProducerConfig config = null;
    /**
     * Set by sendLogList and used by buildStructuredLog as the BusinessType whenever a call passes
     * an empty one.
     */
    String mBusinessType = "";
    String bleAgreement = "";
    String device_type = "";
    /**
     * duration is the local clock minus the server clock in ms. Any non-zero value shifts event
     * times to server time.
     */
    long serveTime = 0L;
    long mTime = 0L;
    long duration = 0L;
    /**
     * Each map holds agreement-to-info pairs for one step of the batch; addLogList decides whether
     * a pair starts a new map or joins the last one.
     */
    List<Map<String, String>> logList = new ArrayList<>();

    private LogStorePrinter() {
        initLogStore();
    }

    /**
     * A non-empty value replaces the current field and an empty one keeps it, so a partial update
     * leaves the other settings alone. Every getter must return non-null. The client is rebuilt
     * afterwards from the merged values.
     */
    public void setLogStorePrinter(LogRemormInfo info) {
        if (!info.getAccesskeyid().isEmpty()) {
            accesskeyid = info.getAccesskeyid();
        }
        if (!info.getAccesskeysecret().isEmpty()) {
            accesskeysecret = info.getAccesskeysecret();
        }
        if (!info.getTopic().isEmpty()) {
            topic = info.getTopic();
        }
        if (!info.getProjectName().isEmpty()) {
            projectName = info.getProjectName();
        }
        if (!info.getLogStoreName().isEmpty()) {
            logStoreName = info.getLogStoreName();
        }
        if (!info.getEndpoint().isEmpty()) {
            endpoint = info.getEndpoint();
        }
        if (!info.getLogFileName().isEmpty()) {
            logFileName = info.getLogFileName();
        }
        if (!info.getLogPath().isEmpty()) {
            logFilePath = info.getLogPath();
        }
        initLogStore();
    }

    /**
     * Because the keys are cleared too, later initLogStore calls build nothing until
     * setLogStorePrinter supplies new keys.
     */
    public void resetOss() {
        accesskeyid = "";
        accesskeysecret = "";
        config = null;
        if (client != null) client.destroyLogProducer();
        client = null;
    }

    /**
     * True only after initLogStore has got all the way to creating the client.
     */
    public boolean initCompeted() {
        return config != null && client != null;
    }

    /**
     * With either key empty this resets and returns, leaving uploads as no-ops.
     * LogProducerException is printed, and config may then be set while client stays null.
     */
    private void initLogStore() {
        try {
            if (accesskeyid.isEmpty() || accesskeysecret.isEmpty()) {
                resetOss();
                return;
            }
            // Any existing producer is destroyed before the new one is built, so a reconfiguration
            // never leaves two producers running.
            if (client != null) {
                client.destroyLogProducer();
                client = null;
            }
            this.config = new LogProducerConfig(endpoint, projectName, logStoreName, accesskeyid, accesskeysecret);
            this.config.setTopic(topic);
            // A packet is sent once it reaches 1 MiB or 1024 logs, or after 3000 ms; the buffer is
            // capped at 64 MiB and one thread sends.
            this.config.setPacketLogBytes(1024 * 1024);
            this.config.setPacketLogCount(1024);
            this.config.setPacketTimeout(3000);
            this.config.setMaxBufferLimit(64 * 1024 * 1024);
            this.config.setSendThreadCount(1);
            this.config.setPersistent(0);
            //这两个是文件持久化文件存放地址
            String logPath = getSdcardPath(logFilePath) + logFileName;
            File file = new File(logPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            this.config.setPersistentFilePath(logPath);
            this.config.setPersistentForceFlush(1);
            this.config.setPersistentMaxFileCount(10);
            this.config.setPersistentMaxFileSize(1024 * 1024);
            this.config.setPersistentMaxLogCount(65536);
            this.config.setConnectTimeoutSec(10);
            this.config.setSendTimeoutSec(10);
            this.config.setDestroyFlusherWaitSec(2);
            this.config.setDestroySenderWaitSec(2);
            this.config.setCompressType(1);
            this.config.setNtpTimeOffset(3);
            this.config.setMaxLogDelayTime(604800);
            this.config.setDropDelayLog(0);
            this.config.setDropUnauthorizedLog(0);
            // The callback only writes the result code, request id, error and raw and compressed
            // sizes to logcat.
            this.client = new LogProducerClient(this.config, new LogProducerCallback() {
                @Override
                public void onCall(int resultCode, String reqId, String errorMessage, int rawLength, int compressedLength) {
                    android.util.Log.d("LogProducerCallback", String.format("%s %s %s %s %s", LogProducerResult.fromInt(resultCode), reqId, errorMessage, rawLength, compressedLength));
                }
            });
        } catch (LogProducerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call constructs the instance, which runs initLogStore right away.
     */
    public static LogStorePrinter getInstance() {
        if (logStorePrinter == null) {
            logStorePrinter = new LogStorePrinter();
        }
        return logStorePrinter;
    }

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
     * For example, serveTime 1000 and local time 6000 give a duration of 5000, so a log made at
     * local 8000 is stamped 3000. If the device clock is behind the server, duration is negative
     * and the stamp moves forward by as much.
     */
    public void setServeTime(long serveTime) {
        this.serveTime = serveTime;
        this.mTime = System.currentTimeMillis();
        this.duration = mTime - serveTime;
    }

    /**
     * Only up_level is read back in this class, by the level checks in putEvent and sendLogList.
     */
    public void setUpload_level(int up_level, int flush_level) {
        this.upload_level = up_level;
        this.flush_level = flush_level;
    }

    //格式化基本信息
    private LinkedHashMap<String, Object> buildStructuredLog(String message, LinkedHashMap<String, Object> info, int level, String businessType) {
        // 使用LinkedHashMap保持插入顺序
        LinkedHashMap<String, Object> structuredLog = new LinkedHashMap<>();
        // The map's insertion order fixes the key order: Message, optional Info, LogLevel, Time,
        // BusinessType, AppBuild, EnvironmentCode, DeviceInfo, UserId, Username, RealUserId.
        structuredLog.put("Message", message); // 添加Message字段
        // Info is stored as a pretty-printed JSON string, and only when the map has entries.
        if (!info.isEmpty()) {
            // 如果有info，也将其作为一个JSON字符串添加到日志中，并且格式化
            Gson gson = new GsonBuilder()
                    .setPrettyPrinting() // 输出JSON时格式化
                    .create();
            String infoJson = gson.toJson(info);
            structuredLog.put("Info", infoJson);
        }
        // The value is whatever LogConst.spareLevel returns for level, which the second putEvent
        // turns into "null" when it is missing.
        structuredLog.put("LogLevel", LogConst.spareLevel.get(level));
        // 获取当前时间并格式化为字符串
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        // Until setServeTime has run, duration is zero and local time is used unchanged.
        long time = duration != 0 ? System.currentTimeMillis() - duration : System.currentTimeMillis();
        structuredLog.put("Time", DateFormatUtils.STANDED_DF_MILI.format(new Date(time)));
        // A call-specific businessType takes precedence over the one remembered from sendLogList.
        structuredLog.put("BusinessType", TextUtils.isEmpty(businessType) ? mBusinessType : businessType);
        structuredLog.put("AppBuild", version);
        structuredLog.put("EnvironmentCode", env);
        String deviceInfo = Build.MANUFACTURER + "-" + Build.MODEL;
        structuredLog.put("DeviceInfo", deviceInfo);
        structuredLog.put("UserId", user_id);
        structuredLog.put("Username", user_name);
        structuredLog.put("RealUserId", user_real_id);
        return structuredLog;
    }


    /**
     * Message is written as a bare line and other keys as "key: value" lines, followed by a dashed
     * divider; trim then drops the final newline and any surrounding whitespace.
     */
    private String formatLogToLines(LinkedHashMap<String, Object> logMap) {
        StringBuilder formattedLog = new StringBuilder();

        for (Map.Entry<String, Object> entry : logMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if ("Info".equals(key) && value instanceof LinkedHashMap) {
                formattedLog.append("Info:\n");
                @SuppressWarnings("unchecked")
                LinkedHashMap<String, String> infoMap = (LinkedHashMap<String, String>) value;
                for (Map.Entry<String, String> infoEntry : infoMap.entrySet()) {
                    formattedLog.append("  ").append(infoEntry.getKey()).append(": ").append(infoEntry.getValue()).append("\n");
                }
            } else if ("Message".equals(key)) {
                formattedLog.append(value).append("\n");
            } else {
                formattedLog.append(key).append(": ").append(value).append("\n");
            }
        }

        formattedLog.append("--------------------------------------------------------------------------------\n"); // 分割线
        return formattedLog.toString().trim(); // 移除最后的换行符并返回结果
    }


    /**
     * The structured map is always built, but it is uploaded only when level is at least
     * upload_level.
     */
    public void putEvent(String message, LinkedHashMap<String, Object> info, int level, String businessType) {
        LinkedHashMap<String, Object> structuredLog = buildStructuredLog(message, info, level, businessType);
        if (level >= upload_level) {
            Log log = new Log();
            // PINS_LOG holds the message plus info's toString form, and the Info key is skipped so
            // the info data is not uploaded twice; other values go through String.valueOf, so null
            // becomes "null".
            log.putContent("PINS_LOG", message + "\n" + info.toString());
            for (Map.Entry<String, Object> entry : structuredLog.entrySet()) {
                if (!entry.getKey().equals("Info")) {
                    log.putContent(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            uploadLog(log);
        }
    }

    /**
     * Passing an empty map means the structured record has no Info entry.
     */
    public void putEvent(String message, int level, String businessType) {
        LinkedHashMap<String, Object> structuredLog = buildStructuredLog(message, new LinkedHashMap<>(), level, businessType);
        if (level >= upload_level) {
            Log log = new Log();
            log.putContent("PINS_LOG", message);
            for (Map.Entry<String, Object> entry : structuredLog.entrySet()) {
                if (!entry.getKey().equals("Info")) {
                    Object value = entry.getValue();
                    if (value != null) {
                        log.putContent(entry.getKey(), value.toString());
                    } else {
                        log.putContent(entry.getKey(), "null");
                    }
                }
            }
            uploadLog(log);
        }
    }

    /**
     * The caller's Log is queued as given, with no level check and none of the app, user or time
     * fields added.
     */
    public void putEvent(Log log) {
        uploadLog(log);
    }

    /**
     * The device type and agreement are batch state too, so they are reset together with the
     * entries.
     */
    public void clearLogList() {
        logList.clear();
        device_type = "";
        bleAgreement = "";
    }

    /**
     * With newData false the pair joins the last map; for example ("A","x",true) then
     * ("B","y",false) gives one map {A=x, B=y}, and reusing the key A would overwrite x. An empty
     * list always gets a new map.
     */
    public void addLogList(String agreement, String info, boolean newData) {
        if (newData || logList.isEmpty()) {
            Map<String, String> logMap = new HashMap<>();
            logMap.put(agreement, info);
            logList.add(logMap);
        } else {
            Map<String, String> logMap = logList.get(logList.size() - 1);
            logMap.put(agreement, info);
        }
    }

    public void putDeviceType(String deviceType) {
        this.device_type = deviceType;
    }

    public void putBleAgreement(String agreement) {
        this.bleAgreement = agreement;
    }

    /**
     * The result becomes the Chinese word for success or failure in the bean. A non-empty
     * businessType is remembered before the level check, so it also becomes the fallback for later
     * putEvent calls.
     */
    public void sendLogList(int level, String businessType, boolean result, String guid, String other, String errorMessage) {
        String result_content = result ? "成功" : "失败";
        ConnectLogBean logBean = new ConnectLogBean(logList, result_content, user_name, device_type, bleAgreement, errorMessage, other);
        if (!TextUtils.isEmpty(businessType)) {
            mBusinessType = businessType;
        }
        // The collected entries, device type and agreement are cleared even when this batch is not
        // sent.
        if (level < upload_level) {
            clearLogList();
            return;
        }
        Log log = new Log();
        // The whole batch travels as one field: guid, a colon, then the bean serialized to JSON.
        log.putContent("PINS_LOG", guid + ":" + JsonTools.toString(logBean));
        log.putContent("LogLevel", LogConst.spareLevel.get(level));
        log.putContent("BusinessType", mBusinessType);
        log.putContent("AppBuild", version);
        log.putContent("EnvironmentCode", env);
        // 获取当前时间并格式化为字符串
        long currentTime = duration != 0 ? System.currentTimeMillis() - duration : System.currentTimeMillis();//按服务器时间校正后的时间
        log.putContent("Time", DateFormatUtils.STANDED_DF_MILI.format(new Date(currentTime)));
        log.putContent("UserId", user_id);
        log.putContent("Username", user_name);
        log.putContent("RealUserId", user_real_id);
        uploadLog(log);
        // The batch is cleared after the record is queued, so the next addLogList starts a fresh
        // list.
        clearLogList();
    }

    /**
     * Exceptions from addLog are swallowed; the result is printed to standard output.
     */
    private void uploadLog(Log log) {
        try {
            if (client != null) {
                LogProducerResult res = client.addLog(log, 1);//每次数据事件确保直接上传
                System.out.printf("%s %s%n", res, res.isLogProducerResultOk());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void println(int logLevel, String tag, String msg) {


    }

    /**
     * logFilePath is appended to the app's external DCIM directory exactly as given.
     */
    public static String getSdcardPath(String logFilePath) {
        ContextWrapper wrapper = new ContextWrapper(SystemTools.getApplication());
        return wrapper.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + logFilePath;
    }

}
