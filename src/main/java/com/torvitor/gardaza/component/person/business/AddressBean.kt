package com.torvitor.gardaza.component.person.business

import java.io.Serializable

/**
 * One of the patient's postal addresses, as getAddressList returns it and as the screens pass it
 * on. is_default 1 marks the default address.
 */
data class AddressBean(
    var id: Long? = null,
    var patient_id: String? = null,
    var name: String? = null,
    var telephone: String? = null,
    var province_code: String? = null,
    var province: String? = null,
    var city_code: String? = null,
    var city: String? = null,
    var area_code: String? = null,
    var area: String? = null,
    var is_default: Int? = null,
    var address: String? = null
) : Serializable
