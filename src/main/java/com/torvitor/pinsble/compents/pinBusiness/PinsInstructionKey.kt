/*
 * Defines fixed string constants that name instruction parameters, such as operator type, program
 * number, pulse mode, test amplitude, event ID, parameter type, group ID, program control code,
 * data, data type and handshake. Callers read them from the companion object and never create an
 * instance.
 */
package com.torvitor.pinsble.compents.pinBusiness

class PinsInstructionKey {
    /**
     * These are const vals, so the compiler copies each value into every place that uses it, and
     * code built separately keeps the old text until it is rebuilt.
     */
    companion object {
        /**
         * 操作类型
         * */
        const val KEY_OPERATORTYPE = "OperatorType"


        /**
         * 治疗程序编号
         */
        const val KEY_PROGRAMID = "UseProgram"

        /**
         * 手动调节脉冲模式
         */
        const val KEY_PULSEMODECHANGE = "PulseModeChange"

        /**
         * 测试幅度
         */
        const val KEY_TESTAMP = "TestAmp"

        /**
         * 治疗事件ID
         */
        const val KEY_EVENTID = "EventID"

        /**
         * 参数类型
         */
        const val KEY_PARAMTYPE = "ParamType"

        /**
         * 数据组ID
         */
        const val KEY_GROUPID = "GroupID"


        /*****参数 Key*****************************************************************************/



        /**
         * 治疗程序命令标记
         */
        const val KEY_PCTRLOPCODE = "PCtrlOpCode"

        /**
         * 通信数据
         */
        const val KEY_DATA = "Data"

        /**
         * 通信数据类型
         */
        const val KEY_DATATYPE = "DataType"

        /**
         * 握手
         */
        const val KEY_HANDSHAKE = "Handshake"
    }

}
