/*
 * Communication failure kinds, plus getMessage(), which picks the string resource shown for each.
 * Several events share one text; for example, MSG_COMMTIMEOUT and MSG_COMMTIMEOUT_DATA both give
 * error_116.
 */
package com.torvitor.brasavel.bluetooth;

import com.torvitor.brasavel.R;

public enum ProtocolEvent {
    MSG_NETWORK_ERROR,
    MSG_HANDSHAKE_ERROR,//握手失败
    MSG_COMM_CANCEL,//取消
    MSG_UNKNOWN_MODEL,//不支持此型号
    MSG_COMMTIMEOUT,//通信超时
    MSG_COMMTIMEOUT_CRC,//CRC超时
    MSG_COMMTIMEOUT_INS,//IMDANCE超时
    MSG_COMMTIMEOUT_DATA,//DATA数据超时
    MSG_CONNECT_FAIL,//连接失败
    MSG_CONNECT_PULSER_FAIL,//脉冲器连接错误
    MSG_PULSER_AUTH_FAIL,//脉冲器认证失败
    MSG_DEVICE_CHANGE,//设备信息发生变化，一般用于提示请断开连接
    MSG_PARAM_CHANGE,//参数发生变化
    MSG_IMPTEST_ERROR,//阻抗测试错误
    MSG_PULSER_BLUETOOTH_ERROR,
    MSG_ERROR,
    OTHER_CHECK_ERROR,
    MSG_NO_IPG_INFO,
    MSG_RESPONSE_CODE_ERROR,
    MSG_CONNECTION_INTERRUPTION,    //连接中断
    MSG_CONNECTION_INTERRUPTION_IPG,
    ;

    public int getMessage() {
        int id;
        switch (this) {
            case MSG_COMM_CANCEL:
                // A cancel returns 0 instead of a resource id, so it carries no message text.
                id = 0;
                break;
            case MSG_CONNECT_FAIL:  //100
                id = R.string.error_100;
                break;
            case MSG_HANDSHAKE_ERROR:
            case MSG_UNKNOWN_MODEL:
                id = R.string.error_102;
                break;
            case MSG_COMMTIMEOUT:
            case MSG_COMMTIMEOUT_DATA:
                id = R.string.error_116;
                break;
            case MSG_DEVICE_CHANGE:
            case MSG_PARAM_CHANGE:
                id = R.string.error_106;
                break;
            case MSG_COMMTIMEOUT_CRC:
                id = R.string.error_115;
                break;
            case MSG_COMMTIMEOUT_INS:
                id = R.string.error_105;
                break;
            case MSG_CONNECT_PULSER_FAIL:
            case MSG_PULSER_BLUETOOTH_ERROR:
                id = R.string.error_108;
                break;
            case MSG_NO_IPG_INFO:
                id = R.string.error_110;
                break;
            case MSG_RESPONSE_CODE_ERROR:
                id = R.string.error_113;
                break;
            case MSG_CONNECTION_INTERRUPTION:
                id = R.string.error_114_1;
                break;
            case MSG_CONNECTION_INTERRUPTION_IPG:
                id = R.string.error_114_2;
                break;
            case MSG_PULSER_AUTH_FAIL:
                id = R.string.error_118;
                break;
            case MSG_NETWORK_ERROR:
                id = R.string.network_error;
                break;
            case MSG_ERROR:
            case OTHER_CHECK_ERROR:
            // The default catches every constant without its own case, which here is only
            // MSG_IMPTEST_ERROR; a newly added constant also gets error_117 unless it is given a
            // case.
            default:
                id = R.string.error_117;
                break;
        }
        return id;
    }
}
