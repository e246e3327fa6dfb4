/*
 * Plain holder for the remote log store's connection and file settings, passed to
 * LogStorePrinter.setLogStorePrinter. Every field starts as an empty string, and that method reads
 * an empty string as "keep the current default".
 */
package com.torvitor.pins_android_log.log;

public class LogRemormInfo {

    /**
     * Don't set any field to null. setLogStorePrinter calls isEmpty on every getter result except
     * getAppType, so a null value throws NullPointerException.
     */
    private String accesskeyid="";
    private String accesskeysecret="";
    private String topic="";
    private String logPath="";
    private String logFileName="";
    private String projectName="";
    private String logStoreName="";
    private String endpoint="";
    /**
     * appType is not set by the full constructor and is not read by setLogStorePrinter. Only
     * setAppType changes it.
     */
    private String appType="";

    public LogRemormInfo(){

    }

    /**
     * Sets eight of the nine fields and leaves appType empty. An empty argument keeps
     * LogStorePrinter's default for that setting.
     */
    public LogRemormInfo(String accesskeyid, String accesskeysecret, String topic, String logPath, String logFileName, String projectName, String logStoreName,String endpoint){
        this.accesskeyid=accesskeyid;
        this.accesskeysecret=accesskeysecret;
        this.topic=topic;
        this.logPath=logPath;
        this.logFileName=logFileName;
        this.projectName=projectName;
        this.logStoreName=logStoreName;
        this.endpoint=endpoint;
    }

    public void setAccesskeyid(String accesskeyid) {
        this.accesskeyid = accesskeyid;
    }

    public String getAccesskeyid() {
        return accesskeyid;
    }

    public void setAccesskeysecret(String accesskeysecret) {
        this.accesskeysecret = accesskeysecret;
    }

    public String getAccesskeysecret() {
        return accesskeysecret;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogFileName(String logFileName) {
        this.logFileName = logFileName;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public void setLogStoreName(String logStoreName) {
        this.logStoreName = logStoreName;
    }

    public String getLogStoreName() {
        return logStoreName;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }



    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}
