/*
 * Lists order types, each with a Chinese label and a code from 500 to 505, and finds a type by its
 * label text rather than by its code.
 */
package com.torvitor.pinscomponentremoteprogram.section.order.data

enum class OrderTypeNew(val description: String, val code: Int) {
    /**
     * 全部
     */
    ALL("全部", 500),

    /**
     * 图文
     */
    GRAPHIC("图文", 501),

    /**
     * 视频
     */
    VIDEO("视频", 502),

    /**
     * 远程
     */
    REMOTE("远程", 503),

    /**
     * 私人医生
     */
    PRIVATE("私人医生", 504),

    /**
     * 药品
     */
    MEDICINE("药品", 505);

    companion object {

        /**
         * Matching uses exact string equality on the label, so any text not listed, such as a
         * label with extra spaces, yields ALL.
         */
        fun getOrderTypeByDescription(description: String): OrderTypeNew {
            return when (description) {
                "全部" -> ALL
                "图文" -> GRAPHIC
                "视频" -> VIDEO
                "远程" -> REMOTE
                "私人医生" -> PRIVATE
                "药品" -> MEDICINE
                else -> ALL
            }
        }
    }
}
