/*
 * Maps each message kind to an Android mipmap resource id that serves as its icon, with 0 where no
 * mipmap is assigned. Because enum constants are process-wide singletons and iconId is a var, the
 * ids are shared mutable state: updateIconByAppType rewrites the low-battery and clock-calibration
 * entries for the current app type, so it has to run before icons are read. Lookup by name ignores
 * case, and paramsChangeMsg picks out the parameter and mode change messages.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.R

/**
 * iconId starts at the value declared on each constant and can later be overwritten, so readers
 * see whatever the last updateIconByAppType call left behind.
 */
enum class IconEnum(var iconId: Int){
    Msg1(R.mipmap.ble_icon_electrode_configuration),//10分钟内电极配置异常
    Msg2(R.mipmap.ble_icon_tanchuang_lowbattery),//低电量
    Msg3(0),//刺激参数变更
    Msg4(R.mipmap.ble_icon_tanchuang_highlimit),//刺激强度达到上限
    Msg5(R.mipmap.ble_icon_open_stimulation),//刺激开启
    Msg6(0),//刺激暂停
    Msg7(R.mipmap.ble_icon_dianlanyichang),//刺激中脱落
    Msg8(R.mipmap.ble_icon_dianlanyichang),//刺激中短路
    Msg9(R.mipmap.ble_icon_clock_calibraton),//IPG请求校时
    Msg10(R.mipmap.ble_icon_electrode_configuration),//电极配置异常
    Msg12(R.mipmap.ble_icon_tanchuang_lowbattery),//低电量-仅标记一次
    Msg13(R.mipmap.ble_icon_tanchuang_lowbattery),//低电量-充电过程中
    Msg14(R.mipmap.ble_icon_tanchuang_lowbattery),//低电量-充电完成
    Msg15(R.mipmap.ble_icon_lowbattery_for_all_ipg),//刺激过程中低电量
    Msg17(R.mipmap.ble_icon_lowbattery_for_all_ipg),//低电提醒
    Msg18(R.mipmap.ble_icon_lowbattery_for_all_ipg),//进行某次刺激疗程后电量仍小于(100-阈值)%
    Msg19(0),//充电失败
    Msg20(0),//充电时间过长
    Msg21(0),//充电温度过高
    Msg22(0),//充电过程中低电量自动关闭
    Msg23(0),//吸附异常造成的充电中断
    Msg24(R.mipmap.icon_close_stimulation),//紧急停止

    Msg25(R.mipmap.icon_close_stimulation),//VIM 自动停止刺激
    Msg26(0),//VIM 刺激参数变更提醒
    Msg27(0),//VIM 刺激模式变更提醒
    Msg28(R.mipmap.ble_icon_electrode_configuration),//25A 电极配置错误

    //管路类型ipg-由于电量低，无法开启部分电极
    Msg29(R.mipmap.ble_icon_electrode_configuration),

    //管路类型ipg-刺激强度提升异常，已达到最高阈值
    Msg30(R.mipmap.ble_icon_tanchuang_highlimit),
    //充电完成 充完剩余电量：xx%
    Msg31(R.mipmap.ble_icon_tanchuang_lowbattery),
    //管路类型ipg-电量不足,已充电xx%
    Msg32(R.mipmap.ble_icon_tanchuang_lowbattery),
    ;



    /**
     * Whether this message reports a change of stimulation parameters or mode
     */
    fun paramsChangeMsg(): Boolean = when (this) {
        // All three of these constants have iconId 0, and updateIconByAppType never changes them.
        Msg3, Msg26, Msg27 -> true
        else -> false

    }


    companion object{
        /**
         * Scans every constant in declaration order and matches case-insensitively, so "msg9" and
         * "MSG9" both return Msg9. Returns null when nothing matches, including for an empty
         * string.
         */
        fun getIconEnumByName(name:String): IconEnum? {
            enumValues<IconEnum>().forEach {
                if(it.name.equals(name, ignoreCase = true)){
                    return it
                }
            }
            return null
        }


        /**
         * Only Msg2, Msg12, Msg13, Msg14, Msg15 and, for two branches, Msg9 are rewritten; every
         * other constant keeps its declared id.
         */
        fun updateIconByAppType(appType: PinsBLEAppType){

            when (appType) {
                // For these two types the assignments equal the declared defaults, so this branch
                // restores the original low-battery and clock icons after another type has changed
                // them.
                PinsBLEAppType.s507,PinsBLEAppType.s507_scs->{
                    //507低电量icon不同，且需要时钟校准
                    Msg2.iconId =R.mipmap.ble_icon_tanchuang_lowbattery
                    Msg12.iconId =R.mipmap.ble_icon_tanchuang_lowbattery
                    Msg13.iconId =R.mipmap.ble_icon_tanchuang_lowbattery
                    Msg14.iconId =R.mipmap.ble_icon_tanchuang_lowbattery
                    Msg15.iconId =R.mipmap.ble_icon_lowbattery_for_all_ipg

                    Msg9.iconId =R.mipmap.ble_icon_clock_calibraton
                }

                // Setting Msg9 to 0 leaves the clock-calibration message without an icon for this
                // type.
                PinsBLEAppType.s505->{
                    //505低电量icon与其他相同，但是无需校时
                    Msg2.iconId =R.mipmap.ble_icon_lowbattery_for_all_ipg
                    Msg12.iconId =R.mipmap.ble_icon_lowbattery_for_all_ipg
                    Msg13.iconId =R.mipmap.ble_icon_lowbattery_for_all_ipg
                    Msg14.iconId =R.mipmap.ble_icon_lowbattery_for_all_ipg
                    Msg15.iconId =R.mipmap.ble_icon_lowbattery_for_all_ipg

                    Msg9.iconId =0
                }

                else->{
                    // This branch does not touch Msg9, so after an s505 call followed by, say,
                    // s508, Msg9 stays 0 rather than returning to its declared icon.
                    Msg2.iconId =R.mipmap.ble_icon_lowbattery_for_all_ipg
                    Msg12.iconId =R.mipmap.ble_icon_lowbattery_for_all_ipg
                    Msg13.iconId =R.mipmap.ble_icon_lowbattery_for_all_ipg
                    Msg14.iconId =R.mipmap.ble_icon_lowbattery_for_all_ipg
                    Msg15.iconId =R.mipmap.ble_icon_lowbattery_for_all_ipg
                }
            }


        }
    }


}
