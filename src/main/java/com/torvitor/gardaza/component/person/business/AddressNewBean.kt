package com.torvitor.gardaza.component.person.business

import java.io.Serializable

/**
 * A province, city or area option of the address picker. A city carries its province_code and an
 * area its city_code too. selectCode is the picker's own mark and is not sent by the server.
 */
data class AddressNewBean(
    var code: String? = null,
    var name: String? = null,
    var province_code: String? = null,
    var city_code: String? = null,
    var first_letter: String? = null,
    var selectCode: Boolean? = null
) : Serializable
