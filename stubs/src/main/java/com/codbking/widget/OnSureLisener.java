// Stand-in for codbking PickTime's OnSureLisener (com.codbking.widget): receives the picked date.
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
