// Stand-in for jzxiang pickerview's OnDateSetListener (com.jzxiang.pickerview.listener): receives the picked time.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerDialog, long millseconds);
}
