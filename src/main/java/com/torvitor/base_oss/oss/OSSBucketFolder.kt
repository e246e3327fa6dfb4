/*
 * Maps each upload category to where its files go in Aliyun OSS: a numeric directory id, an object
 * key prefix, a bucket name and a region endpoint. Each method is an independent lookup on the
 * constant, with no shared state, so callers may read them in any order. PDPatientData,
 * PDRegulation, PDInquiry and PRS0x use the pins-document bucket on the Beijing endpoint. Every
 * other constant uses pins-app-resources on the Qingdao endpoint.
 */
package com.torvitor.base_oss.oss

enum class OSSBucketFolder {
    PRParkinsonAiUpload,
    PDPatientData,
    PRPatientData,
    PRFace,//人脸
    PRPicture,
    PDRegulation,//质控文件
    PRRemotepc,//上传远程镜像
    PRLog,//app端日志
    PRSongTest,
    PDInquiry,//问诊
    PRS0x,
    pinsDeviceTester;
    /**
     * The ids are fixed per constant and do not follow declaration order. The when is an
     * exhaustive expression, so a new constant will not compile until it gets an id here.
     */
    fun directoryId(): Int {
        return when (this) {

            PRParkinsonAiUpload -> 2
            PDPatientData -> 5
            PRPatientData -> 12
            PRFace -> 16
            PRPicture -> 17
            PDRegulation -> 24
            PRRemotepc -> 25
            PRLog -> 26
            PRSongTest -> 27
            PDInquiry -> 37
            PRS0x -> 39
            pinsDeviceTester -> 54
        }
    }

    fun folder(): String {
        // Every constant is matched below, so this starting value is only returned if a constant
        // is left unlisted.
        var regex2 = "patient-data/"
        when (this) {
            PRParkinsonAiUpload -> regex2 = "parkinson_ai/upload/"
            // PDPatientData and PRPatientData share this prefix but differ in bucket and endpoint,
            // so the same key lands in different places.
            PDPatientData -> regex2 = "patient-data/"
            PRPatientData -> regex2 = "patient-data/"
            PRFace -> regex2 = "face/"
            PRPicture -> regex2 = "picture/"
            PDRegulation -> regex2 = "regulation/"
            PRRemotepc -> regex2 = "remotepc/"
            PRLog -> regex2 = "log/"
            PRSongTest -> regex2 = "song_test/"
            PDInquiry -> regex2 = "inquiry/"
            PRS0x -> regex2 = "s50x/"
            pinsDeviceTester -> regex2 = "pinsDeviceTester/"
        }
        // Each prefix ends with a slash, so a file name can be appended directly to form an object
        // key.
        return regex2
    }

    /**
     * 获取文件所存储的bucketName:内部bucket名称
     */
    fun bucket(): String {
        var bucketName = ""
        bucketName = when (this) {
            PRParkinsonAiUpload -> "pins-app-resources"
            PDPatientData -> "pins-document"
            PRPatientData -> "pins-app-resources"
            PRFace -> "pins-app-resources"
            PRPicture -> "pins-app-resources"
            PDRegulation -> "pins-document"
            PRRemotepc -> "pins-app-resources"
            PRLog -> "pins-app-resources"
            PRSongTest -> "pins-app-resources"
            PDInquiry -> "pins-document"
            PRS0x -> "pins-document"
            pinsDeviceTester -> "pins-app-resources"
        }


        return bucketName
    }

    /**
     * 获取桶所在的节点
     */
    fun endPoint(): String {
        var endpointName = ""
        endpointName = when (this) {
            // These are bare hostnames with no scheme.
            PRParkinsonAiUpload -> "oss-cn-qingdao.aliyuncs.com"
            PDPatientData -> "oss-cn-beijing.aliyuncs.com"
            PRPatientData -> "oss-cn-qingdao.aliyuncs.com"
            PRFace -> "oss-cn-qingdao.aliyuncs.com"
            PRPicture -> "oss-cn-qingdao.aliyuncs.com"
            PDRegulation -> "oss-cn-beijing.aliyuncs.com"
            PRRemotepc -> "oss-cn-qingdao.aliyuncs.com"
            PRLog -> "oss-cn-qingdao.aliyuncs.com"
            PRSongTest -> "oss-cn-qingdao.aliyuncs.com"
            PDInquiry -> "oss-cn-beijing.aliyuncs.com"
            PRS0x -> "oss-cn-beijing.aliyuncs.com"
            pinsDeviceTester -> "oss-cn-qingdao.aliyuncs.com"
        }
        return endpointName
    }
}
