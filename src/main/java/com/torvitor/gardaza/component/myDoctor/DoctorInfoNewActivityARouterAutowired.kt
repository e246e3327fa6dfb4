/*
 * Sets DoctorInfoNewActivity.bundle when ARouter injects the activity, reading the parcelable
 * extra stored under the route path key.
 */
package com.torvitor.gardaza.component.myDoctor

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `DoctorInfoNewActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute =
            target as DoctorInfoNewActivity
        // The value is null when the intent lacks this extra, and initView then ignores the
        // bundle.
        substitute.bundle = substitute.intent.getParcelableExtra("/gardaZa/doctorInfoNewActivity")
    }
}
