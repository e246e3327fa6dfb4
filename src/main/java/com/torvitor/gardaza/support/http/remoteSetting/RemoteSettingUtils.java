package com.torvitor.gardaza.support.http.remoteSetting;

import com.torvitor.base_common.base.Environment;
import com.torvitor.gardaza.network.ApiService;

/**
 * The app's current environment and the settings that follow it. switchBaseUrl("online" | "dev"
 * | "test") picks the environment; the base URLs themselves are chosen by the API interfaces from
 * it. The values the code does not fix (sensors URL, publish id, medicine doctor) are settings.
 */
public class RemoteSettingUtils {

    /**
     * Settings of the current environment. agoraAppId comes from the server's app config.
     */
    public static class Holder {
        public Environment environment = Environment.ProductionEnvironment.INSTANCE;
        public String remotectrlMqttTag = "pinsrls";
        public String agoraAppId = "";
        public String sensorUrl = System.getProperty("gardaza.sensor.url", "");
        public int publishId = Integer.getInteger("gardaza.publish.id", 1);
        public long medicineDoctorId = Long.getLong("gardaza.medicine.doctor.id", 0L);
    }

    private static final Holder holder = new Holder();

    public void switchBaseUrl(String name) {
        if ("online".equals(name)) {
            holder.environment = Environment.ProductionEnvironment.INSTANCE;
            holder.remotectrlMqttTag = "pinsrls";
        } else if ("dev".equals(name)) {
            holder.environment = Environment.DevEnvironment.INSTANCE;
            holder.remotectrlMqttTag = "pinsdev";
        } else {
            holder.environment = Environment.TestEnvironment.INSTANCE;
            holder.remotectrlMqttTag = "pinstest";
        }
    }

    public static Holder getHolder() {
        return holder;
    }

    public static Environment getEnvironment() {
        return holder.environment;
    }

    public static boolean isTest() {
        return holder.environment != Environment.ProductionEnvironment.INSTANCE;
    }

    /**
     * Root of the app's REST API, which relative api3 paths are appended to.
     */
    public static String getMainUrl() {
        return ApiService.baseUrl();
    }

    public static String getUpdateUrl() {
        return getMainUrl();
    }

    public static String getSensorUrl() {
        return holder.sensorUrl;
    }

    public static int getPublishId() {
        return holder.publishId;
    }

    public static long getMedicineDoctorID() {
        return holder.medicineDoctorId;
    }
}
