// Stand-in for the NetEase IM UIKit's PinYin (com.netease.nim.uikit.business.contact.core.query): the stand-in kit has
// no contact search by pinyin, so there is no table to load or check.
package com.netease.nim.uikit.business.contact.core.query;

import android.content.Context;

public class PinYin {

    public static void init(Context context) {
    }

    public static boolean validate() {
        return true;
    }
}
