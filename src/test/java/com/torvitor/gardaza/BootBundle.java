package com.torvitor.gardaza;

import android.os.BaseBundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A bundle made without a class loader holds its own class's loader. On a phone that is the boot
 * class loader (Bundle is a platform class); on the host the platform classes come from the sandbox's
 * class loader, whose fields lead back to itself (ClassLoader#unnamedModule#loader), so Gson, which
 * the app uses to log bundles (PayInfoActivity), could never write one. Here such a bundle holds
 * null, as the host's boot classes do; unparcelling with null takes the Parcel class's loader.
 */
@Implements(BaseBundle.class)
public class BootBundle {
    @RealObject private BaseBundle realBundle;

    @Implementation
    protected void __constructor__(ClassLoader loader, int capacity) {
        Shadow.invokeConstructor(BaseBundle.class, realBundle,
                ClassParameter.from(ClassLoader.class, loader), ClassParameter.from(int.class, capacity));
        if (loader == null) ReflectionHelpers.setField(BaseBundle.class, realBundle, "mClassLoader", null);
    }
}
