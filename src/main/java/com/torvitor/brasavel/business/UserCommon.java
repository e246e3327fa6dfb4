/*
 * Serializable user entry with display details and an online flag, ordered so that online users
 * come first.
 */
package com.torvitor.brasavel.business;

import java.io.Serializable;

public class UserCommon implements Comparable, Serializable {
    public int user_id;
    public String hospital_name;
    public String user_name;
    public String face_url;
    public String sex;//1 男 0 女
    public int user_state; //在线状态。1在线,0离线

    @Override
    public int compareTo(Object o) {
        UserCommon other = (UserCommon) o;
        if (this.user_state == other.user_state) return this.user_name.compareTo(other.user_name);
        return this.user_state == 1 ? -1 : 1;
    }

    public boolean online() {
        return 1 == this.user_state;
    }

    public void setOnline(boolean online) {
        if (online) this.user_state = 1;
        else this.user_state = 0;
    }

    /**
     * user_state keeps its default 0, so a built user reports offline until setOnline(true) is
     * called.
     */
    public static UserCommon build(int userId, String faceUrl,String hospital_name ,String name) {
        UserCommon ret = new UserCommon();
        ret.user_id = userId;
        ret.face_url = faceUrl;
        ret.hospital_name=hospital_name;
        ret.user_name = name;
        return ret;
    }
}
