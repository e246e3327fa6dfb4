package com.torvitor.pinscomponentremoteprogram.section.data

//我的专项医生
data class MyPrivateDoctorBean(
    val id: Long,//id
    val doctor_id: String?,//医生id
    val doctor_name: String?,//医生名字
    val doctor_face_url: String?,//医生头像
    val office: String?,//办公室
    val position: String?,//医生职位
    val skill: String?,//医生专长
    val hospital_name: String?,//医院名称
    val start_time: Long,//开始时间
    val end_time: Long,//结束时间
    val inquiry_count: Int,//咨询次数
    val video_count: Int,//远程程控次数
    val package_name: String?,//服务包名
    val package_introduce: String?,//服务包名详情
    val createdate: Long,//创建时间
    val doctor_assistant: Int,//	专项医生助理id	0
    val doctor_assistant_name: String?,//助理名称	null
    val assistant_tel: String?,//助理电话	null
    val sign_record_id: Int?, //查看服务包id
    val treatment_type: Int?, //治疗类型
)
