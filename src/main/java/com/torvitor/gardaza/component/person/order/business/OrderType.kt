/*
 * Names the order categories, with codes 500 to 505, and finds a category from its Chinese label.
 */
package com.torvitor.gardaza.component.person.order.business

/**
 * @Description : 订单类型枚举类
 */
enum class OrderType(val description: String, val code: Int) {
    ALL("全部",500),//全部
    GRAPHIC("图文", 501),//图文
    VIDEO("视频", 502),//视频
    REMOTE("远程", 503),//远程
    PRIVATE("私人医生", 504),//私人医生
    MEDICINE("药品", 505);//药品
    companion object {

        /**
         * 根据描述获取对应的枚举类
         */
        fun getOrderTypeByDescription(description: String): OrderType {
            // Matching is on the exact label string, so a label with extra spaces or any unknown
            // text returns ALL.
            return when (description) {
                "全部" -> ALL
                "图文" -> GRAPHIC
                "药品" -> MEDICINE
                "视频" -> VIDEO
                "远程" -> REMOTE
                "私人医生" -> PRIVATE
                else -> ALL
            }
        }
    }


}
