/*
 * Supplies the fixed option lists for the evaluation: twelve numbered movement videos, how
 * recently medicine was taken, five condition levels, a yes/no pair, 21 default medicine names and
 * 12 dose amounts. All are mutable ArrayLists on a singleton, so anything added at runtime is
 * shared and lasts until the process ends.
 */
package com.torvitor.gardaza.component.evaluation.Business

/**
 * Entries hold their display text exactly as shown. videoList prefixes each name with its 1-based
 * number, and numberListDefault rises from a quarter tablet to five tablets.
 */
object EvaluateList {
    //运动视频列表
    val videoList = arrayListOf(
        "1. 面部表情", "2. 手指拍打", "3. 手掌运动", "4. 前臂回旋运动",
        "5. 伸臂", "6. 指鼻", "7. 脚趾拍地", "8. 双脚灵敏度测试", "9. 言语", "10. 起身",
        "11. 站立姿态", "12. 步态"
    )
    //最近用药时间列表
    val medicineDataList = arrayListOf("今天", "昨天", "更久以前")

    //状态选择列表
    val feelList = arrayListOf("一天当中最好的时期", " 较好", "一般", "较差", " 最差")

    //是 否 列 表
    val onOffList = arrayListOf("是", "否")

    //默认用药列表
    val medicineListDefault = arrayListOf(
        "美多芭（多巴丝肼片）",
        "息宁（卡左双多巴控释片）25mg/100mg",
        "息宁（卡左双多巴控释片）50mg/200mg",
        "森福罗（普拉克索片）0.25mg",
        "森福罗（普拉克索片）1mg",
        "盐酸罗匹尼罗片",
        "甲磺酸雷沙吉兰片",
        "咪多吡（司来吉兰片）",
        "珂丹（恩他卡朋片）",
        "金刚烷胺片",
        "安坦（盐酸苯海索片)",
        "泰舒达（吡贝地尔缓释片）",
        "森福罗（普拉克索缓释片）0.375mg",
        "森福罗（普拉克索缓释片）0.75mg",
        "盐酸罗匹尼罗缓释片 2mg",
        "盐酸罗匹尼罗缓释片 4mg",
        "优普洛（罗替高汀贴片）释药量2mg/24h",
        "优普洛（罗替高汀贴片）释药量4mg/24h",
        "优普洛（罗替高汀贴片）释药量6mg/24h",
        "优普洛（罗替高汀贴片）释药量8mg/24h",
        "达灵复/恩他卡朋双多巴片（II）100/25/200mg"
    )

    //默认用药药量数量
    val numberListDefault = arrayListOf(
        "1/4片",
        "1/2片",
        "3/4片",
        "1片",
        "1 + 1/4 片",
        "1 + 1/2 片",
        "1 + 3/4 片",
        "2片",
        "3片",
        "3 + 1/2 片",
        "4片",
        "5片"
    )
}
