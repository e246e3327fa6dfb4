package com.torvitor.gardaza;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.IBinder;

import java.util.function.Function;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Binding a service, as the system does it: the connection gets the service's name and the binder its onBind
 * answered (the runner makes the service, AppRunner.bind). Robolectric's own hands every connection a null name
 * and binder, which a connection that declares them non-null (Kotlin) refuses; a phone never does.
 */
@Implements(Instrumentation.class)
public class BoundServices extends ShadowInstrumentation {
    static Function<Intent, IBinder> system;

    @Override
    protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
        IBinder bound = system == null ? null : system.apply(intent);
        return bound != null ? new ServiceConnectionDataWrapper(intent.getComponent(), bound) : super.getServiceConnectionDataWrapper(intent);
    }
}
