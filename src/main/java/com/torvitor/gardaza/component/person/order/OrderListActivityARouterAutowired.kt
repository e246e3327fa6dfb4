/*
 * Fills an OrderListActivity's bundle field from the intent that launched it, when ARouter calls
 * inject, by reading the Parcelable extra stored under the route path key.
 */
package com.torvitor.gardaza.component.person.order

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `OrderListActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be an OrderListActivity; any other value, including null, makes this
        // cast throw.
        val substitute = target as OrderListActivity
        // If the intent has no extra under this key, bundle becomes null.
        substitute.bundle = substitute.intent.getParcelableExtra("/gardaZa/orderListActivity")

    }
}
