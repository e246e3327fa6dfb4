/*
 * Holds image, title and content text for a New Year promotion, with default values.
 */
package com.torvitor.gardaza.component.common

data class NewYearBean(
    var img: String = "https://cdn.example/html/activity/newyear2024/images/icon.png",
    var title: String = "示例新年送新礼",
    var content: String = "点击查看，新年锦鲤带回家"
)
