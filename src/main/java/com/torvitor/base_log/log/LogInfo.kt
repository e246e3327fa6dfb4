package com.torvitor.base_log.log

/**
 * 参数类型： LinkedHashMap<String,Object>
 * 为业务日志数据，LinkedHashMap 保持填写的顺序
 */
data class LogInfo(var LogInfo: LinkedHashMap<String, Any>, var logTime: Long)
