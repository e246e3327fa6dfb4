/*
 * Holds the evaluation's twelve movement names and, for each movement, a list of instruction
 * lines. Names and instructions sit in two parallel arrays, so position i in actionName pairs with
 * position i in actionListAll. Both arrays have exactly 12 entries, so adding, removing or
 * reordering a movement means editing both arrays in the same way.
 */
package com.torvitor.gardaza.component.evaluation.Business

object ActionList {
    /**
     * Plain names without numbering, indexed 0 to 11, which must stay in step with actionListAll.
     */
    val actionName = arrayOf(
        "面部表情", "手指拍打", "手掌运动", "前臂回旋运动",
        "伸臂", "指鼻", "脚趾拍地", "两脚灵敏度测试", "言语", "起身",
        "站立姿态", "步态"
    )
    // 动作1
    private val actionList1: ArrayList<String> =
        arrayListOf("上下左右扭头", "笑一下", "打哈欠", "静坐", "闭眼静坐")

    // 动作2
    private val actionList2: ArrayList<String> =
        arrayListOf("大拇指和食指捏合然后完全张开", "动作幅度尽量大，速度尽量快")

    // 动作3
    private val actionList3: ArrayList<String> =
        arrayListOf("握拳然后完全张开", "动作幅度尽量大，速度尽量快")

    // 动作4
    private val actionList4: ArrayList<String> =
        arrayListOf(
            "面向右前方45度完成右臂动作，面向左前方 45 度完成左臂动作",
            "伸直手臂、五指张开，交替上下翻转手掌",
            "速度尽量快"
        )

    // 动作5
    private val actionList5: ArrayList<String> =
        arrayListOf("伸直双臂、五指张开，保持掌心朝下")

    // 动作6
    private val actionList6: ArrayList<String> =
        arrayListOf("食指缓慢指前、再指鼻子")

    // 动作7
    private val actionList7: ArrayList<String> =
        arrayListOf("脚跟着地，脚尖拍地", "动作幅度尽量大，速度尽量快")

    // 动作8
    private val actionList8: ArrayList<String> =
        arrayListOf("把脚抬高、踏地", "抬脚尽量高，速度尽量快")

    // 动作9
    private val actionList9: ArrayList<String> =
        arrayListOf("患者本人详细叙述症状和感受", "双手分别放在扶手上")

    // 动作10
    private val actionList10: ArrayList<String> =
        arrayListOf("双手抱胸起身，保持抱胸，听到语音提示抱胸坐下", "2次尝试失败，可往前坐、再试1次", "若不行，可手扶扶手起身", "若仍不行，由他人搀扶起身")

    // 动作11
    private val actionList11: ArrayList<String> =
        arrayListOf("面朝手机站直，按语音提示重复3次右转并站直", "必要时可由他人搀扶")

    // 动作12
    private val actionList12: ArrayList<String> =
        arrayListOf(
            "从椅子起身，向镜头走3米转身，回椅子坐下",
            "必要时可由他人搀扶",
            "手机建议距离6米，若拍摄时语音提示“太近”，请把手机拿远一些，重新拍摄"
        )

    /**
     * Exposes the private lists by reference, in movement order. The array and each ArrayList are
     * mutable, so a change made through here alters the shared singleton content for every caller
     * until the process ends.
     */
    val actionListAll = arrayOf(
        actionList1,
        actionList2,
        actionList3,
        actionList4,
        actionList5,
        actionList6,
        actionList7,
        actionList8,
        actionList9,
        actionList10,
        actionList11,
        actionList12
    )
}
