/*
 * Serializable user record that sorts online users (user_state 1) ahead of the rest, with
 * user_name breaking ties; build fills id, face_url, hospital and name.
 */
package com.torvitor.gardaza.component.remotectrl.business;

import java.io.Serializable;

public class UserCommon implements Comparable, Serializable {
        public int user_id;
        public String face_url;
        public String hospital_name;
        public String user_name;
        public int user_state;
        public String sex;


        // Online users sort first, then by name
        @Override
        public int compareTo(Object that) {
            // A non-UserCommon argument throws ClassCastException; when the states match,
            // user_name must be non-null on both sides or compareTo throws NullPointerException.
            UserCommon c1 = (UserCommon) that;
            if (this.user_state == c1.user_state) {
                return this.user_name.compareTo(c1.user_name);
            } else {
                // Example: this state 1 against that state 0 returns -1, so this user sorts first.
                return this.user_state == 1 ? -1 : 1;
            }
        }

        public boolean online() {
            return 1 == user_state;
        }

        public void setOnline(boolean b) {
            user_state = b ? 1 : 0;
        }


        /**
         * user_state is left unset, so a built user starts offline (0) and sex stays null.
         */
        public static UserCommon build(int user_id, String face_url, String hospital_name, String user_name){
            UserCommon care = new UserCommon();
            care.user_id = user_id;
            care.face_url = face_url;
            care.hospital_name = hospital_name;
            care.user_name = user_name;
            return care;
        }
    }
