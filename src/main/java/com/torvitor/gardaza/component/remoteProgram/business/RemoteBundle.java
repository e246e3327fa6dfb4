/*
 * Saves and loads one SelectBean for each signed-in user and day number as JSON, through the
 * SpTools store; both methods must build the same key from the prefix, user id and day.
 */
package com.torvitor.gardaza.component.remoteProgram.business;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.utils.JsonTools;

public class RemoteBundle {
    public static SelectBean getCacheRemote(int day) {
        // Builds the key from the prefix, including its leading space, plus the user id and the
        // day; user id 7 and day 2 give " KEY_REMOTE_CACHE72". The stored JSON is then parsed into
        // a SelectBean.
        String cache = SpTools.getString(" KEY_REMOTE_CACHE" + UserUtils.getUserId() + day);
        return JsonTools.fromJson(cache, SelectBean.class);
    }

    public static void saveRemoteCache(SelectBean bean, int day) {
        // Overwrites whatever is stored under the same user and day key; the prefix must match the
        // one in getCacheRemote exactly, leading space included, or the saved value is never found
        // again.
        SpTools.saveProp(" KEY_REMOTE_CACHE" + UserUtils.getUserId() + day, JsonTools.toString(bean));
    }
}
