/*
 * Receives a picker row's selected text, its index, the row position and the question type.
 */
package com.torvitor.gardaza.view

/**
 * picker 选择监听
 */
interface PickerSelectListener {
    fun updateSelect(strSelect: String, index: Int, position: Int,questionType:Int)
}
