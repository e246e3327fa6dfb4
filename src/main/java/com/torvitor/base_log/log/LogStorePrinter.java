/*
 * Builds structured log records, writes them to XLog by level, and, when the level reaches
 * upload_level, sends them to Alibaba Cloud Log Service through a LogProducerClient. The single
 * instance from getInstance holds the shared state that every record reads: app and user fields,
 * business type and the server time offset. No client exists until setLogStorePrinter supplies
 * both access keys and initLogStore builds one; resetOss tears it down again. Connection traces
 * are gathered with addLogList, putDeviceType and putBleAgreement, then serialized and sent as one
 * record by sendLogList, which clears them.
 */
package com.torvitor.base_log.log;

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
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.Printer;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.base_log.config.LogConst;
import com.torvitor.pins_android_log.log.ConnectLogBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志上传SLS
 * */
public class LogStorePrinter implements Printer {
    private String endpoint = "https://cn-beijing.log.aliyuncs.com";
    private String projectName = "pins-app";
    private String logStoreName = "remote-ctrl-log";
    /**
     * Set only by setLogStorePrinter; while either key is empty, initLogStore builds no client and
     * every upload is skipped.
     */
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
     * Events whose level is greater than or equal to upload_level are sent to the log store; lower
     * ones are only written to XLog.
     */
    int upload_level = LogConst.warning;
    int flush_level = LogConst.warning;

    public LogProducerConfig config = null;
    String mBusinessType = "";

    String bleAgreement = "";//蓝牙协议
    String device_type = "";//设备名称

    /**
     * duration is local time minus server time, so now minus duration gives server-aligned time
     * for each record.
     */
    long serveTime = 0L;
    long mTime = 0L;
    long duration = 0L;

    /**
     * Each map is one step of a connection trace; addLogList decides whether a pair starts a new
     * step or joins the last one.
     */
    List<Map<String, String>> logList = new ArrayList<>();

    private LogStorePrinter() {
        initLogStore();
    }

    /**
     * Only non-empty values replace the current ones, so an empty field keeps what was set before;
     * the producer is then rebuilt with the merged settings.
     */
    public void setLogStorePrinter(LogRemormInfo logRemormInfo) {
        if (!logRemormInfo.getAccesskeyid().isEmpty())
            accesskeyid = logRemormInfo.getAccesskeyid();
        if (!logRemormInfo.getAccesskeysecret().isEmpty())
            accesskeysecret = logRemormInfo.getAccesskeysecret();
        if (!logRemormInfo.getTopic().isEmpty())
            topic = logRemormInfo.getTopic();
        if (!logRemormInfo.getProjectName().isEmpty())
            projectName = logRemormInfo.getProjectName();
        if (!logRemormInfo.getLogStoreName().isEmpty())
            logStoreName = logRemormInfo.getLogStoreName();
        if (!logRemormInfo.getEndpoint().isEmpty())
            endpoint = logRemormInfo.getEndpoint();
        if (!logRemormInfo.getLogFileName().isEmpty())
            logFileName = logRemormInfo.getLogFileName();
        if (!logRemormInfo.getLogPath().isEmpty())
            logFilePath = logRemormInfo.getLogPath();
        if (!logRemormInfo.getAppType().isEmpty())
            app_type = logRemormInfo.getAppType();
        initLogStore();
    }

    /**
     * After this, initCompeted returns false and uploadLog drops records until setLogStorePrinter
     * provides both keys again.
     */
    public void resetOss() {
        accesskeyid = "";
        accesskeysecret = "";
        config = null;
        if (client != null) client.destroyLogProducer();
        client = null;
    }

    public boolean initCompeted() {
        return config != null && client != null;
    }

    /**
     * The old producer is destroyed before a new one is built, so at most one client sends at a
     * time. If the constructor throws, config may already be set while client stays null, so
     * initCompeted still reports false.
     */
    private void initLogStore() {
        try {
            if (accesskeyid.isEmpty() || accesskeysecret.isEmpty()) {
                //缺失配置不进行初始化
                resetOss();
                return;
            }
            if (client != null) {
                client.destroyLogProducer();
                client = null;
            }

            config = new LogProducerConfig(endpoint, projectName, logStoreName, accesskeyid, accesskeysecret);
            config.setTopic(topic);
            config.setPacketLogBytes(1048576); // 1MB
            config.setPacketLogCount(1024); // 1024条
            config.setPacketTimeout(3000); // 3000ms
            config.setMaxBufferLimit(67108864); // 64MB
            config.setSendThreadCount(1);
            config.setPersistent(0);
            // The file path is the external DCIM directory plus logFilePath plus logFileName, for
            // example ".../DCIM/PINS/GardaZa2/alog/log.dat".
            String dir = getSdcardPath(logFilePath) + logFileName;
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            config.setPersistentFilePath(dir);
            config.setPersistentForceFlush(1);
            config.setPersistentMaxFileCount(10);
            //每个缓存文件的最大大小
            config.setPersistentMaxFileSize(1048576);
            //本地最大缓存日志数
            config.setPersistentMaxLogCount(65536);
            // 连接超时时间
            config.setConnectTimeoutSec(10);
            //发送超时时间
            config.setSendTimeoutSec(10);
            //在生产者销毁时，等待固定的超时时间用于日志发送进程发完日志
            config.setDestroyFlusherWaitSec(2);
            // 生产者销毁时，等待固定的超时时间用于日志发送进程退出
            config.setDestroySenderWaitSec(2);
            //日志压缩方法
            config.setCompressType(1);
            //生产者初始化时产生的NTP时间与实际的系统时间可能存在误差，该值会影响到生产者得到最终日志的时间，单位秒
            config.setNtpTimeOffset(3);
            //生产者会丢弃掉时间相差太大的过期日志，单位s
            config.setMaxLogDelayTime(60 * 60 * 24 * 7);
            config.setDropDelayLog(0);
            config.setDropUnauthorizedLog(0);
            // The callback only writes each send result, request id, error text and byte counts to
            // logcat.
            client = new LogProducerClient(config, new LogProducerCallback() {
                @Override
                public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {

                    android.util.Log.d("LogProducerCallback", String.format("%s %s %s %s %s", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes));

                }
            });

        } catch (LogProducerException e) {
            e.printStackTrace();
        }
    }

    static LogStorePrinter logStorePrinter;

    /**
     * Created lazily on the first call; the constructor's initLogStore builds no client until
     * credentials arrive.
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

    //当前时间与服务器时间的差值=duration，用于校正日志时间
    public void setServeTime(long serveTime) {
        this.serveTime = serveTime;
        mTime = System.currentTimeMillis();
        // Example: server time 1,000,000 ms received at local 1,000,300 ms gives duration 300, so
        // later records are stamped 300 ms earlier than the local clock.
        duration = mTime - serveTime;
    }


    /**
     * Only upload_level is compared when logging; both are plain level numbers such as those
     * passed to putEvent.
     */
    public void setUpload_level(int upload_level, int flush_level) {
        this.upload_level = upload_level;
        this.flush_level = flush_level;
    }

    /**
     * 构建结构化日志对象，支持嵌套的Info结构
     */
    private LinkedHashMap<String, Object> buildStructuredLog(String message, LinkedHashMap<String, String> info, int level, String busiType) {
        LinkedHashMap<String, Object> logContent = new LinkedHashMap<>();

        // 1. Message
        logContent.put("Message", message);

        // 2. Info（单层转String保存）
        if(!info.isEmpty()){
            logContent.put("Info", info.toString());
        }

        // 3. LogLevel
        logContent.put("LogLevel", LogConst.spareLevel.get(level));

        // 4. Time
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        // With zero duration (setServeTime never called, or clocks equal) the local time is used
        // as is.
        long tempMills = duration != 0 ? (System.currentTimeMillis() - duration) : System.currentTimeMillis();
        logContent.put("Time", DateFormatUtils.STANDED_DF_MILI.format(new Date(tempMills)));

        // 5. BusinessType
        logContent.put("BusinessType", TextUtils.isEmpty(busiType) ? mBusinessType : busiType);

        // 6. AppBuild
        logContent.put("AppBuild", version);

        // 7. EnvironmentCode
        logContent.put("EnvironmentCode", env);

        // 8. DeviceInfo
        String deviceInfo = Build.MANUFACTURER + "-" + Build.MODEL;
        logContent.put("DeviceInfo", deviceInfo);

        // 9. UserId
        logContent.put("UserId", user_id);

        // 10. Username
        logContent.put("Username", user_name);

        // 11. RealUserId
        logContent.put("RealUserId", user_real_id);

        return logContent;
    }

    /**
     * The Message value becomes the first, unlabelled line and every other field a "key: value"
     * line; since buildStructuredLog stores Info as a string, it prints as "Info: {k=v}". The
     * trailing separator line is kept, but trim drops its final newline.
     */
    private String formatLogToLines(LinkedHashMap<String, Object> logContent) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, Object> entry : logContent.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if ("Info".equals(key) && value instanceof LinkedHashMap) {
                // 特殊处理Info字段，展开键值对
                LinkedHashMap<?, ?> infoMap = (LinkedHashMap<?, ?>) value;
                sb.append("Info:\n");
                for (Map.Entry<?, ?> infoEntry : infoMap.entrySet()) {
                    sb.append("  ").append((String) infoEntry.getKey()).append(": ").append((String) infoEntry.getValue()).append("\n");
                }
            } else if ("Message".equals(key)) {
                // Message直接输出
                sb.append(value).append("\n");
            } else {
                // 其他字段输出 key: value
                sb.append(key).append(": ").append(value).append("\n");
            }
        }

        sb.append("--------------------------------------------------------------------------------\n");

        return sb.toString().trim();
    }



    /**
     * info must be non-null because buildStructuredLog calls isEmpty on it.
     */
    public void putEvent(String msg, LinkedHashMap<String, String> info, int level, String busiType) {
        LinkedHashMap<String, Object> logContent = buildStructuredLog(msg, info, level, busiType);
        String logString = formatLogToLines(logContent);

        // Level 1 goes to debug, 2 and 3 to info, 4 to error; any other level is not written
        // locally but can still be uploaded if it reaches upload_level.
        switch (level) {
            case 1:
                XLog.d(logString);
                break;
            case 2:
                XLog.i(logString);
                break;
            case 3:
                XLog.i(logString);
                break;
            case 4:
                XLog.e(logString);
                break;
        }

        // 检查是否超过上报级别
        if (level >= upload_level) {
            // Every field value is converted with String.valueOf, so a null one, such as the name
            // of an unnamed level, is sent as "null".
            Log log = new Log();

            // 1. Message
            log.putContent("PINS_LOG", msg + "\n" + info.toString());

            // 2. 以下字段（除Info外）
            for (Map.Entry<String, Object> entry : logContent.entrySet()) {
                if (!entry.getKey().equals("Info")) {
                    log.putContent(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }

            uploadLog(log);
        }

    }

    /**
     * Same flow as the overload with info, but with an empty info map, so no Info field is built
     * and PINS_LOG holds only msg.
     */
    public void putEvent(String msg, int level, String busiType) {
        LinkedHashMap<String, Object> logContent = buildStructuredLog(msg, new LinkedHashMap<>(), level, busiType);
        String logString = formatLogToLines(logContent);

        switch (level) {
            case 1:
                XLog.d(logString);
                break;
            case 2:
                XLog.i(logString);
                break;
            case 3:
                XLog.i(logString);
                break;
            case 4:
                XLog.e(logString);
                break;
        }

        // 检查是否超过上报级别
        if (level >= upload_level) {
            Log log = new Log();

            // 1. Message
            log.putContent("PINS_LOG", msg);

            // 2. 以下所有字段（除Info外）
            for (Map.Entry<String, Object> entry : logContent.entrySet()) {
                if (!entry.getKey().equals("Info")) {
                    log.putContent(entry.getKey(), entry.getValue().toString());
                }
            }

            uploadLog(log);
        }

    }

    /**
     * Resets all connection-trace state so the next trace starts from an empty list.
     */
    public void clearLogList() {
        logList.clear();
        device_type = "";
        bleAgreement = "";
    }

    /**
     * Example: ("a","1",true) then ("b","2",false) gives [{a=1, b=2}]; a following ("c","3",true)
     * adds a second map. A repeated key in the same step overwrites its value.
     */
    public void addLogList(String key, String value, boolean needNewFlag) {
        if (needNewFlag || logList.isEmpty()) {
            Map<String, String> map = new HashMap<>();
            map.put(key, value);
            logList.add(map);
        } else {
            logList.get(logList.size() - 1).put(key, value);
        }
    }

    public void putDeviceType(String type) {
        device_type = type;
    }

    public void putBleAgreement(String content) {
        bleAgreement = content;
    }

    /**
     * The bean is built before the level check from the current list, device type, protocol text
     * and user name; result becomes success or failure text.
     */
    public void sendLogList(int level, String busiType, boolean result, String msg, String connectId, String type) {
        String log_result = result ? "成功" : "失败";

        ConnectLogBean connectLogBean = new ConnectLogBean(logList, log_result, user_name, device_type, bleAgreement, type, connectId);
        if (!TextUtils.isEmpty(busiType)) {
            // A non-empty busiType is kept and also becomes the fallback type for later putEvent
            // calls.
            mBusinessType = busiType;
        }
        // The collected entries, device type and protocol text are cleared even when this batch
        // is not sent.
        if (level < upload_level) {
            clearLogList();
            return;
        }
        // Unlike putEvent, this record has no DeviceInfo field, and the serialized trace is
        // appended to msg after a colon.
        Log log = new Log();
        log.putContent("PINS_LOG", msg + ":" + JsonTools.toString(connectLogBean));
        log.putContent("LogLevel", LogConst.spareLevel.get(level));
        log.putContent("BusinessType", mBusinessType);
        log.putContent("AppBuild", version);//包版本号
        log.putContent("EnvironmentCode", env);//环境
        long tempMills = duration != 0 ? (System.currentTimeMillis() - duration) : System.currentTimeMillis();
        log.putContent("Time", DateFormatUtils.STANDED_DF_MILI.format(new Date(tempMills)));
        log.putContent("UserId", user_id);
        log.putContent("Username", user_name);//用户名
        log.putContent("RealUserId", user_real_id);//唯一id
        uploadLog(log);
        clearLogList();
    }

    /**
     * Does nothing without a client, and any exception from adding the record is swallowed, so
     * logging never interrupts the caller.
     */
    private void uploadLog(Log toLog) {
        LogProducerResult result=null;
        try {
            if (client != null) {
                result = client.addLog(toLog, 1);
                System.out.printf("%s %s%n", result, result.isLogProducerResultOk());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Left empty, so output routed through XLog is not uploaded by this printer; records are sent
     * only via putEvent and sendLogList.
     */
    @Override
    public void println(int i, String s, String s1) {

    }

    /**
     * Appends path to the app's external DCIM files directory, so path is expected to start with a
     * separator.
     */
    public static String getSdcardPath(String path) {
        ContextWrapper context = new ContextWrapper(SystemTools.getApplication());
        File file = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        return file.getAbsolutePath() + path;
    }
}
