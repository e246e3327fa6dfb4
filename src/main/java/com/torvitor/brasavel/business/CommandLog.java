package com.torvitor.brasavel.business;

/**
 * Plain record of one command exchange, with fields as listed above. Start and stop times are
 * plain strings, so no time format or ordering is enforced here.
 */
public class CommandLog {

    /**
     * Comm_device      连接设备的mac地址
     * Comm_type        命令类型，如遥测：HandShake，设置基础参数：BaseProgram等
     *
     * Comm_starttime   命令发出时间
     * Comm_answerdata  返回的应答数据
     * Comm_cmddata     发送的命令数据
     * Comm_id          命令ID
     * Comm_stoptime    应答时间
     * Comm_model       刺激器型号
     * Comm_errcode     错误码
     *
     * Comm_submodel    刺激器子型号
     * Comm_note        特殊提示
     * Comm_source      命令来源，如直接蓝牙连接，云端远程连接等
     * Comm_stimid      刺激器ID
     *
     */

    public String Comm_answerdata;
    public String Comm_cmddata;
    public String Comm_device;
    public int Comm_errcode;
    public int Comm_id;
    public int Comm_model;
    public String Comm_note;
    public int Comm_source;
    public String Comm_starttime;
    public int Comm_stimid;
    public String Comm_stoptime;
    public int Comm_submodel;
    public int Comm_type;
    public String Createdate;
    public int Createuserid;
    public int User_id;

}
