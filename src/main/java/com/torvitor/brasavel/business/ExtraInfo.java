package com.torvitor.brasavel.business;

public class ExtraInfo {
    public int CommDeviceType= 0; //Comm_device_type; // (0,设备; 1, Android)
    /**
     * -1 means no failing instruction index was recorded.
     */
    public int ins_error_index = -1; // 错误指令序号
    public int ins_body_error_index = -1; // 错误指令内函序号
    public int PermissionType = 0; //operatetype;
}
