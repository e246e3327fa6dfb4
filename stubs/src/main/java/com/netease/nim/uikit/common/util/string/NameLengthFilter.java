// Stand-in for the NetEase IM UIKit's NameLengthFilter (com.netease.nim.uikit.common.util.string): keeps a name to at
// most the given number of characters.
package com.netease.nim.uikit.common.util.string;

import android.text.InputFilter;

public class NameLengthFilter extends InputFilter.LengthFilter {

    public NameLengthFilter(int max) {
        super(max);
    }
}
