/*
 * Holds five fixed Chinese text passages in a mutable list; each passage contains embedded newline
 * characters.
 */
package com.torvitor.gardaza.component.evaluation.Business

object VoiceList {
    val voiceContent = arrayListOf<String>().apply {
        add("去年九月的最后几天，一家\n生产美食的公司正式成立。")
        add("他们觉得，\n如果群众喜欢自己的产品，\n销量就可能实现突破。")
        add("所以把一只快乐的熊猫，\n印在了包装上。")
        add("情况确实存在，\n接到的订购电话每天不断，\n嗡嗡声不绝于耳。")
        add("企业得到高速发展，\n还开展了许多全新的项目，\n蒸蒸日上。")
    }
}
