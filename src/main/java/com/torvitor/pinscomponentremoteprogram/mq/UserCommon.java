/*
 * Serializable user record whose natural order puts users with state 1 (online) first and orders
 * users with equal state by name.
 */
package com.torvitor.pinscomponentremoteprogram.mq;

import java.io.Serializable;

// 在线用户排在前面，状态相同时按用户名排序
public class UserCommon implements Comparable,Serializable {
    public int user_state;
    public String sex;
    public String face_url;
    public String hospital_name;
    public String user_name;
    public int user_id;

    /**
     * Equal states compare by user_name, e.g. two users with state 0 named "b" and "a" give a
     * positive result; when the states differ, this user comes first only if its state is 1.
     */
    @Override
    public int  compareTo(Object o) {
        UserCommon o1 = (UserCommon) o;
        int me = this.user_state;
        int him = o1.user_state;
        if(me == him) {
            return this.user_name.compareTo(o1.user_name);
        }
        else {
            return me == 1? -1 : 1;
        }
    }

    public boolean online() {
        return (1 == user_state);
    }
    /**
     * true is stored as 1 and false as 0, matching the test in online().
     */
    public void setOnline(boolean online) {
        if(online)  {
            user_state = 1;
        }
        else {
            user_state = 0;
        }
    }

    /**
     * Leaves user_state at 0, so a user built here counts as offline, and sex stays unset.
     */
    static public UserCommon build(int uid, String image, String hospitalName, String userName) {
        UserCommon user = new UserCommon();
        user.user_id = uid;
        user.face_url = image;
        user.hospital_name = hospitalName;
        user.user_name = userName;
        return user;
    }
}
