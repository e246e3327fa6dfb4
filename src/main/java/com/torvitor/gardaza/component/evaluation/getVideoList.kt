/*
 * Callback contract that receives a list position and a path string.
 */
package com.torvitor.gardaza.component.evaluation

interface getVideoList{
    fun getPositionList(position:Int,path:String)
}
