/*
 * Holds everything needed to send one command: the service ID, the write and read characteristic
 * IDs, the command, the write gap and the response checker. Instances are usually made through the
 * companion build DSL, which runs the block on a fresh Builder and then calls build().
 * responseCheck is the only var, so it can be replaced after the config is built.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.writeRead

/**
 * 发送命令配置
 */
class PinsBLEReadWriteConfig(
    /**
     * 服务Id
     */
    val serviceId: String, // 蓝牙服务的serviceId
    /**
     * 写特征值
     */
    val writeCharacteristicId: String, // 写特征值
    /**
     * 读特征值
     */
    val readCharacteristicId: String, // 读特征值
    /**
     * 要发送的命令
     */
    val command: PinsBLECommand, // 实际要发送的命令data数据
    /**
     * 是否应该检查响应
     */
    val shouldCheckResponseSeparator: Boolean = true, // 是否应该检查响应
    /**
     * 写等待数据
     */
    val writeGapDuration: Long, // 写命令等待时间
    /**
     * 响应检测
     */
    var responseCheck: PinsBLEResponseCheckProtocol,
) {
    /**
     * command and responseCheck are lateinit, so build() throws
     * UninitializedPropertyAccessException if the block did not set both of them. The ID fields
     * default to empty strings.
     */
    class Builder {
        lateinit var command: PinsBLECommand
        lateinit var responseCheck: PinsBLEResponseCheckProtocol
        var serviceId: String = ""
        var writeCharacteristicId: String = ""
        var readCharacteristicId: String = ""
        var commandRepeating: Long = 20
        var shouldCheckResponseSeparator: Boolean = true
        /**
         * The constructor has no default for writeGapDuration, so only configs made through
         * Builder get this value of 50.
         */
        var writeGapDuration: Long = 50

        fun build(): PinsBLEReadWriteConfig {
            return PinsBLEReadWriteConfig(
                serviceId = serviceId,
                writeCharacteristicId = writeCharacteristicId,
                readCharacteristicId = readCharacteristicId,
                command = command,
                shouldCheckResponseSeparator = shouldCheckResponseSeparator,
                writeGapDuration = writeGapDuration,
                responseCheck = responseCheck,
            )
        }
    }

    companion object {

        /**
         * This is shared by all instances, and it is the value that toString prints as
         * commandRepeating.
         */
        var commandRepeating: Long = 20

        /**
         * For example, build { command = c; responseCheck = r } gives empty IDs,
         * shouldCheckResponseSeparator true and writeGapDuration 50.
         */
        fun build(block: Builder.() -> Unit): PinsBLEReadWriteConfig {
            return Builder().apply(block).build()
        }
    }

    override fun toString(): String {
        return "PinsBLEReadWriteConfig(commandRepeating=${commandRepeating},serviceId=${serviceId},writeCharacteristicId=$writeCharacteristicId, " +
                "readCharacteristicId=$readCharacteristicId, command=$command, " +
                "shouldCheckResponseSeparator=$shouldCheckResponseSeparator,writeGapDuration=${writeGapDuration},responseCheck=${responseCheck})"
    }
}
