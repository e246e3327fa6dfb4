package com.torvitor.gardaza.component.home.business

import android.util.SparseArray

object taskListName {

    /**
     * Maps task type codes to display titles; two titles keep a leading space. SparseArray.get
     * returns null for unlisted codes.
     */
    val sparseArray = SparseArray<String>().apply {
            put(10001,"程控预约")
            put(10002," 图文问诊")
            put(10003,"症状自诊")
            put(10004,"随访问卷")
            put(10005,"脉冲发生器自诊")
            put(10006,"患者资料")
            put(10007,"随访计划")
            put(11000," 患者问卷")
            put(11001,"vns手术适应症问卷")
    }
}
