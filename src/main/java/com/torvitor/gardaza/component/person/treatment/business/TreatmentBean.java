package com.torvitor.gardaza.component.person.treatment.business;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable without a serialVersionUID, so adding, removing or retyping a field changes the
 * default UID and copies serialized before the change fail to deserialize. Fields are public and
 * have no accessors.
 */
public class TreatmentBean implements Serializable {

    public int trmtchief_id;  //问诊表主键
    public int trmtchief_doctorid;//登录医生编号
    public int trmtchief_hospitalid;//登录医生所在医院
    public String trmtchief_type; //问诊性质  初诊、复诊
    public String trmtchief_type2;//问诊性质2
    public String trmtchief_isfirst;//是否为初诊
    public Date trmtchief_date;//就诊日期（问诊时间）
    public int trmtchief_status;
    public String trmtchief_yizhu;//诊断资料---医生记录
    public String trmtchief_detail;//诊断类型（选择性）
    public String trmtchief_note;//问诊备注
    public String trmtchief_zhusu;//诊断主诉

    public int user_id;//患者编号
    public String user_name;//患者姓名
    public String user_sex;//患者性别
    public Date user_birthday;//患者生日
    public String user_idcardnum;//患者身份证
    public String user_province;
    public String user_city;

    public String doctor_name;//医生姓名
    public String hospital_name;//医院姓名

    public int approve_id ;// 寿康保的id
    public int createuserid;// 创建人id
    public Date createdate;
    public int updateuserid; // 修改人id
    public Date updatedate;


}
