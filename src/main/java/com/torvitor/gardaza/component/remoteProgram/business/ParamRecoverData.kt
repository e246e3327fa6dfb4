/*
 * Holds a parameter recovery result: code, message, instruction body, ipg_model, ipg_sn and
 * summary, with reset_ins_body defaulting to an empty string.
 */
package com.torvitor.gardaza.component.remoteProgram.business

data class ParamRecoverData(
    val result_code: Int,
    val result_msg: String,
    val instruction_body: String,
    val ipg_model: String,
    val ipg_sn: String,
    val param_summry: String,
    val reset_ins_body:String = ""
) {
    /**
     * Lists every field except reset_ins_body, so the text from this method never shows the reset
     * instruction body.
     */
    override fun toString(): String {
        return "ParamRecoverData(result_code=$result_code, result_msg='$result_msg', instruction_body='$instruction_body', ipg_model='$ipg_model', ipg_sn='$ipg_sn', param_summry='$param_summry')"
    }
}
