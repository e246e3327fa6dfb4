/*
 * Lists the monitor data packet versions. packageHeaderSize gives 10 header bytes for V1, 14 for
 * V2 and 0 for None.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

/**
 * 数据包版本枚举
 * 不同版本的数据包包头结构和大小不同
 */
enum class MonitorDataVersion(private val value: Int) {
    None(0),
    V1(1),
    V2(2);

    /**
     * 获取版本值
     */
    fun getValue(): Int = value

    /**
     * 获取数据包头部大小（根据版本不同而变化）
     * @return 数据包头部字节数
     */
    fun packageHeaderSize(): Int = when(this) {
        V1 -> 10
        V2 -> 14
        else -> 0
    }
}
