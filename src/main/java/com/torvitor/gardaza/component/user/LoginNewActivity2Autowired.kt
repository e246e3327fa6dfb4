/*
 * ARouter injector that fills LoginNewActivity2.bundle from its launch intent when the activity
 * calls inject in onCreate.
 */
package com.torvitor.gardaza.component.user

import android.os.Bundle
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

public class `LoginNewActivity2$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    public override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: LoginNewActivity2 = target as LoginNewActivity2
        // The Bundle is read from the extra whose key is the route path itself.
        substitute.bundle = substitute.getIntent().getParcelableExtra<Bundle?>("/gardaZa/loginActivity")
    }
}
