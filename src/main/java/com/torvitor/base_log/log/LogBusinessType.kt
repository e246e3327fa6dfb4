/*
 * Names the business areas a log entry belongs to; the label is only a constructor parameter, so
 * it cannot be read back.
 */
package com.torvitor.base_log.log

/**
 * 业务类型
 */
enum class LogBusinessType(businessName: String) {
  bind_device("绑设备"),
  ipg_check("自诊"),
  remote_control("远程"),
  ipg_updateipg_update("ipg升级"),
  control_update("控制器升级"),
  ecg_log("心电采集"),
  eeg_log("脑电采集"),
  charge_log("充电日志"),
  request_network("网络请求"),
  pdai_log("PDAI"),
  oss_manager("OSS"),
  apply_card("识别卡"),
  ipg_restore_parameters("恢复参数")
}
