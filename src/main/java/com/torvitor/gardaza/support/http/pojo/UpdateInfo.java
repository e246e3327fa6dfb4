package com.torvitor.gardaza.support.http.pojo;

/**
 * The app's release info: the server's version code and the apk's download URL.
 */
public class UpdateInfo {
    public Integer version_code;
    public String download_url;

    public int getVersionCode() {
        return version_code;
    }
}
