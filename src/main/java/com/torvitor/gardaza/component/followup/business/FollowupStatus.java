/*
 * Defines the four follow-up status codes, 101 to 104, and NAME, which maps each code to its
 * display label.
 */
package com.torvitor.gardaza.component.followup.business;

import android.annotation.SuppressLint;
import android.util.SparseArray;

public interface FollowupStatus {
    @SuppressLint("UseSparseArrays")
    SparseArray<String> NAME = new SparseArray<String>(){{
       put(101,"未开始");
       put(102,"进行中");
       put(103,"已完成");
       put(104,"已超时");
    }};

    int NO_START=101;
    int START=102;
    int COMPETE=103;
    int TIMEOUT=104;
}
