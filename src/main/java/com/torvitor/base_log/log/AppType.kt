/*
 * Names the Android device models a log can be tagged with.
 */
package com.torvitor.base_log.log

/**
 * raw is not stored, so only the constant name is readable.
 */
enum class AppType(raw:String) {
    /**
     * 参数类型： String
     * 必选参数，举例：joinpins_android、s505_android、s503_android
     * 设备型号
     * */
    joinpins_android("joinpins_android"),
    s505_android("s505_android"),
    s503_android("s503_android"),
    s506_android("s506_android"),
    s507_android("s507_android"),
    s508_android("s508_android"),
    s509_android("s509_android"),
    st506_android("st506_android")
}
