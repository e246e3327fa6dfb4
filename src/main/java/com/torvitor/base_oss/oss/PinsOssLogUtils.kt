/*
 * Forwards OSS log messages to PinsLogger without changing their text. Warn, info and error
 * overloads tag messages with AppBusinessType.oss_manager, while debug overloads pass no business
 * type. Each single-argument form supplies an empty map for the extra fields.
 */
package com.torvitor.base_oss.oss

import com.torvitor.base_log.logFile.AppBusinessType
import com.torvitor.base_log.logFile.PinsLogger

/**
 * 日志工具
 */
class PinsOssLogUtils {
    companion object {
        fun logDebug(msg:String){
            PinsLogger.logDebug(msg,linkedMapOf())
        }
        fun logDebug(msg:String,info:LinkedHashMap<String,Any>){
            PinsLogger.logDebug(msg,info)
        }
        fun logWarn(msg:String){
            // PinsOSSAuthCredentialProvider.postLog sends every STS failure through this overload.
            PinsLogger.logWarn(msg,linkedMapOf(), AppBusinessType.oss_manager)
        }
        fun logWarn(msg:String,info:LinkedHashMap<String,Any>){
            PinsLogger.logWarn(msg,info, AppBusinessType.oss_manager)
        }
        fun logInfo(msg:String){
            PinsLogger.logInfo(msg,linkedMapOf(), AppBusinessType.oss_manager)
        }
        fun logInfo(msg:String,info:LinkedHashMap<String,Any>){
            PinsLogger.logInfo(msg,info, AppBusinessType.oss_manager)
        }
        fun logError(msg:String){
            PinsLogger.logError(msg, linkedMapOf(), AppBusinessType.oss_manager)
        }
        fun logError(msg:String,info:LinkedHashMap<String,Any>){
            PinsLogger.logError(msg, info, AppBusinessType.oss_manager)
        }
    }
}
