/*
 * Maps action codes 0 to 11 to action names, and holds two shot-mode codes and a fixed storage
 * path.
 */
package com.torvitor.gardaza.component.evaluation.Business

object actionType {
    //动作编码与动作名称的对应
    val actionMap = mapOf(0 to "expression",
        1 to "finger", 2 to "fist", 3 to "palm", 4 to "arms",
        5 to "nose", 6 to "toe", 7 to "feet", 8 to "medicine",
        9 to "rising", 10 to "posture", 11 to "gait"
        )

    const val otherShot = 0;
    const val autoShot = 1;

    /**
     * Absolute path written as a constant, not resolved at runtime.
     */
    const val filePath = "/storage/emulated/0/Android/data/com.torvitor.gardaza/files/"


}
