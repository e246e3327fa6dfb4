/*
 * Declares callbacks for a data read, keyed by dataType. Command-level hooks carry the command
 * index, retry count and package count, a per-package hook delivers the bytes, and read-level
 * hooks report success and the total package count.
 */
package com.torvitor.pinsble.compents.pinBusiness

interface MonitorDataReadListener {

    fun beforeFireCommand(
        dataType: Int,
        commandIndex: Int
    );

    fun afterFireCommand(
        success: Boolean,
        dataType: Int,
        commandIndex: Int,
        commandRetryCnt: Int,
        commandPackage: Int
    );

    fun onUpdateData(
        data: ByteArray,
        commandIndex: Int,
        packageIndex: Int,
        dataType: Int
    );

    fun beforeReadData(dataType: Int);

    fun afterReadData(success: Boolean, dataType: Int, totalPackage: Int);
}
