/*
 * Lists the failure and state-change events of the stimulator Bluetooth link, and getMessage maps
 * each one to an Android string resource id for display.
 */
package com.torvitor.gardaza.support.bluetooth;

import com.torvitor.gardaza.R;

public enum ProtocolEvent {

    MSG_NETWORK_ERROR,//网络错误
    MSG_HANDSHAKE_ERROR,//握手失败
    MSG_COMM_CANCEL,//通信失败

    MSG_UNKNOWN_MODEL,//未知的刺激器
    MSG_COMMTIMEOUT,//通信超时
    MSG_COMMTIMEOUT_CRC,//通信超时-CRC校验
    MSG_COMMTIMEOUT_INS,//通信超时-指令处理
    MSG_COMMTIMEOUT_DATA,//通信超时-数据处理
    MSG_CONNECT_FAIL,//连接超时
    MSG_CONNECT_PULSER_FAIL,//连接超时-刺激器超时
    MSG_DEVICE_CHANGE,//更换新的刺激器了，需要刷新页面，
    MSG_PARAM_CHANGE,//刺激器参数变化，需要刷新页面，
    MSG_IMPTEST_ERROR,//阻抗测试失败
    MSG_PULSER_BLUETOOTH_ERROR,//刺激器连接蓝牙错误 用在对码
    MSG_ERROR,                              // 通迅时发生错误
    OTHER_CHECK_ERROR,
    MSG_NO_IPG_INFO,


    ;

    /**
     * Several events share one message: handshake error and plain timeout both give error_103, the
     * data and CRC timeouts give error_104, and pulser connect and pairing errors give error_108.
     */
    public int getMessage() {
        switch (this) {
            case MSG_CONNECT_FAIL:
                return R.string.error_100;
            case MSG_HANDSHAKE_ERROR:
            case MSG_COMMTIMEOUT:
                return R.string.error_103;
            case MSG_COMMTIMEOUT_DATA:
            case MSG_COMMTIMEOUT_CRC:
                return R.string.error_104;
            case MSG_COMMTIMEOUT_INS:
                return R.string.error_105;
            case MSG_CONNECT_PULSER_FAIL:
            case MSG_PULSER_BLUETOOTH_ERROR:
                return R.string.error_108;
            case MSG_NETWORK_ERROR:
                return R.string.network_error;
            case MSG_COMM_CANCEL:
                // Returns 0, which is never a valid Android resource id, so a cancel carries no
                // message text.
                return 0;
            case MSG_PARAM_CHANGE:
            case MSG_DEVICE_CHANGE:
                return R.string.error_106;
            case MSG_UNKNOWN_MODEL:
                return R.string.error_102;

            case OTHER_CHECK_ERROR:
                return R.string.error_110;
        }
        // Events without a case (MSG_IMPTEST_ERROR, MSG_ERROR, MSG_NO_IPG_INFO) fall through to
        // the generic connect_error_info.
        return R.string.connect_error_info;
    }

}
