package com.torvitor.pinscomponentremoteprogram.network.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Public field names must match the JSON keys listed above. score is boxed, so a missing score
 * stays null, while the int fields read 0.
 */
public class TelemetryDataBean implements Serializable {

    /**
     * tele_id	int	遥测编号
     * tele_stimid	int	遥测方案类型
     * serial	string	设备序列号
     * tele_model	int	方案
     * tele_result	string	遥测结果
     * tele_parser	string	遥测结果解析说明
     * tele_source	string	遥测申请源
     * tele_device	string	遥测原设备
     * tele_note	string	遥测备注
     * user_id		非必填
     * tele_createdate	遥测日期
     * notices	遥测提醒
     * tele_submodel	int	遥测结果方案
     * tele_patientname	string	就诊人姓名
     * trmtchief_id	int	问诊单ID
     * createdate	修改或增加日期
     * logical_delete	int	逻辑删除
     * logical_delete_time	逻辑删除日期
     * score	int
     */

    public int tele_id;
    public int tele_stimid;
    public String serial;
    public int tele_model;
    public String tele_result;
    public String tele_parser;
    public String tele_source;

    public String tele_device;
    public String tele_note;
    public String user_id;
    public Date tele_createdate;
    public int tele_submodel;
    public String tele_patientname;
    public int trmtchief_id;
    public Date createdate;
    public int logical_delete;
    public Date logical_delete_time;
    public Integer score;
    /**
     * A null list means the key was absent, while an empty list means no notices.
     */
    public List<String> notices;

    @Override
    public String toString() {
        return "TelemetryDataBean{" +
                "tele_id=" + tele_id +
                ", tele_stimId=" + tele_stimid +
                ", serial='" + serial + '\'' +
                ", tele_model=" + tele_model +
                ", tele_result='" + tele_result + '\'' +
                ", tele_parser='" + tele_parser + '\'' +
                ", tele_source='" + tele_source + '\'' +
                ", tele_device='" + tele_device + '\'' +
                ", tele_note='" + tele_note + '\'' +
                ", user_id='" + user_id + '\'' +
                ", tele_createdate=" + tele_createdate +
                ", tele_submodel=" + tele_submodel +
                ", tele_patientname='" + tele_patientname + '\'' +
                ", trmtchief_id=" + trmtchief_id +
                ", createdate=" + createdate +
                ", logical_delete=" + logical_delete +
                ", logical_delete_time=" + logical_delete_time +
                ", score=" + score +
                ", notices=" + notices +
                '}';
    }
}
