/*
 * Defines named keys for reformed IPG responses, each a companion-object singleton that wraps one
 * exact raw string, grouped by the inline comments under the field or ParamType they relate to.
 * The class is final and does not override equals or hashCode, so two keys match only when they
 * are the same instance. Callers must reuse these shared singletons rather than build new keys
 * with the same text.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer

class PinsBLEIPGResReformerKey() {

    /**
     * The no-argument constructor leaves this unset, and reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rawValue: String

    /**
     * Sets rawValue at construction, and every companion key below is built through it.
     */
    constructor(rawValue: String) : this() {
        this.rawValue = rawValue
    }

    // 通用字段
    companion object {
        /**
         * Raw strings keep their exact case: CmdType here is PascalCase, while lang and rawdata
         * below are all lower case.
         */
        val cmdType = PinsBLEIPGResReformerKey("CmdType")
        val model = PinsBLEIPGResReformerKey("Model")
        /**
         * The raw string is upper-case SN, and the lower-case sn key near the end is a separate
         * instance with a different raw string.
         */
        val SN = PinsBLEIPGResReformerKey("SN")
        val argsString = PinsBLEIPGResReformerKey("ArgsString")
        val extendArgs = PinsBLEIPGResReformerKey("ExtendArgs")

        // TYPE_PPROTOCOL
        val protocolType = PinsBLEIPGResReformerKey("ProtocolType")
        //编码 CUST_TYPE
        val deviceCode = PinsBLEIPGResReformerKey("DeviceCode")
        //语言 LANG_TYPE
        val lang = PinsBLEIPGResReformerKey("lang")
        val rawdata = PinsBLEIPGResReformerKey("rawdata")
        //参数类型 ParamType
        val paramType = PinsBLEIPGResReformerKey("ParamType")

        /**
         * The keys from here to PCtrlOpCode have no group comment and follow the same PascalCase
         * spelling as the common fields.
         */
        val env = PinsBLEIPGResReformerKey("Env")
        val resultString = PinsBLEIPGResReformerKey("ResultString")
        val userId = PinsBLEIPGResReformerKey("UserId")
        val groupID = PinsBLEIPGResReformerKey("GroupID")
        val eventID = PinsBLEIPGResReformerKey("EventID")
        val useProgram = PinsBLEIPGResReformerKey("UseProgram")
        val operatorType = PinsBLEIPGResReformerKey("OperatorType")
        val handshake = PinsBLEIPGResReformerKey("Handshake")
        val testAmp = PinsBLEIPGResReformerKey("TestAmp")
        val pulseModeChange = PinsBLEIPGResReformerKey("PulseModeChange")
        val schLogType = PinsBLEIPGResReformerKey("SchLogType")
        val pCtrlOpCode = PinsBLEIPGResReformerKey("PCtrlOpCode")

        // ParamType == notify_huashu_info
        val next = PinsBLEIPGResReformerKey("next")
        /**
         * This raw value is snake_case, unlike the PascalCase common keys, and result_body further
         * down follows the same pattern.
         */
        val instruction_body = PinsBLEIPGResReformerKey("instruction_body")
        //  instruction_body  ==  daycycle
        val daycycle = PinsBLEIPGResReformerKey("daycycle")

        // ParamType ==  m_wave_showdata
        val origin = PinsBLEIPGResReformerKey("origin")
        // ParamType ==  m_stim_patternplay
        val amp = PinsBLEIPGResReformerKey("amp")
        /**
         * Each amp variant wraps its own string, so a map keyed by amp never answers a lookup for
         * nor_amp, mag_amp or auto_amp.
         */
        val nor_amp = PinsBLEIPGResReformerKey("nor_amp")
        val mag_amp = PinsBLEIPGResReformerKey("mag_amp")
        val auto_amp = PinsBLEIPGResReformerKey("auto_amp")
        val amp2 = PinsBLEIPGResReformerKey("amp2")
        val amp3 = PinsBLEIPGResReformerKey("amp3")
        val pw = PinsBLEIPGResReformerKey("pw")
        val pw2 = PinsBLEIPGResReformerKey("pw2")
        val freq = PinsBLEIPGResReformerKey("freq")
        val schthy_status = PinsBLEIPGResReformerKey("schthy_status")
        val schthy_type = PinsBLEIPGResReformerKey("schthy_type")
        val schthy_value = PinsBLEIPGResReformerKey("schthy_value")
        val schthy_cnt = PinsBLEIPGResReformerKey("schthy_cnt")
        val stim_onoff = PinsBLEIPGResReformerKey("stim_onoff")
        val waveform_record_onoff = PinsBLEIPGResReformerKey("waveform_record_onoff")
        val adaptive_stim = PinsBLEIPGResReformerKey("adaptive_stim")
        val position_check = PinsBLEIPGResReformerKey("position_check")
        val charge_pos = PinsBLEIPGResReformerKey("charge_pos")
        val mri_mode = PinsBLEIPGResReformerKey("mri_mode")
        val amp_show_vfs_txt = PinsBLEIPGResReformerKey("amp_show_vfs_txt")
        val pw_show_vfs_txt = PinsBLEIPGResReformerKey("pw_show_vfs_txt")
        val freq_show_vfs_txt = PinsBLEIPGResReformerKey("freq_show_vfs_txt")
        val pos_check_btn_enable = PinsBLEIPGResReformerKey("pos_check_btn_enable")
        val adp_onoff_btn_enable = PinsBLEIPGResReformerKey("adp_onoff_btn_enable")
        /**
         * The tele_ keys share a prefix but are separate instances, and tele_parser is distinct
         * from the parser key declared under b_stim_parameter.
         */
        val tele_stimid = PinsBLEIPGResReformerKey("tele_stimid")
        val serial = PinsBLEIPGResReformerKey("serial")
        val tele_model = PinsBLEIPGResReformerKey("tele_model")
        val tele_result = PinsBLEIPGResReformerKey("tele_result")
        val tele_parser = PinsBLEIPGResReformerKey("tele_parser")

        // ParamType ==  m_stim_patternplay
        val autostim_ctrl = PinsBLEIPGResReformerKey("autostim_ctrl")
        val op_type = PinsBLEIPGResReformerKey("op_type")
        val op_data = PinsBLEIPGResReformerKey("op_data")
        // autostim_ctrl == groups
        val groups = PinsBLEIPGResReformerKey("groups")
        /**
         * The grouping comments are informal: the code ties no ParamType to any key, so this is
         * just another companion singleton.
         */
        val autostim_status = PinsBLEIPGResReformerKey("autostim_status")
        // ParamType ==  b_stim_parameter
        val parser = PinsBLEIPGResReformerKey("parser")
        val freq_range = PinsBLEIPGResReformerKey("freq_range")
        val proms = PinsBLEIPGResReformerKey("proms")

        // ParamType == m_status_disp
        val sn = PinsBLEIPGResReformerKey("sn")
        val result_body = PinsBLEIPGResReformerKey("result_body")
    }


}
