/*
 * Groups a version string and release date with three immutable lists of UpdateItem upgrade
 * entries.
 */
package com.torvitor.brasavel.business

data class UpdateBox(
    val version: String,//升级包版本
    val releasedate: String,//升级包发布日期
    val password_normal: List<UpdateItem>,//普通密码升级包
    val password_default: List<UpdateItem>,//初始密码升级包
    val ins_body: List<UpdateItem>,         //指令组升级包
) {
}
