/*
 * Mutable record of a display name, three integer ids, and creation and update times with user
 * ids.
 */
package com.torvitor.gardaza.component.afterSale.model

data class Questionlevel (
    var createdate: Long,
    var createuserid: Int,
    var dc_displayname: String,
    var dc_fatherid: Int,
    var dc_itemid: Int,
    var dc_typeid: Int,
    var updatedate: Long,
    var updateuserid: Int
)
