/*
 * Mutable holder for one nullable order_sn, null until assigned.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

class RemoteOrderSn {

    var order_sn: String? = null
}
