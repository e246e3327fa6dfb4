/*
 * Two public ints, positionSelect and couponId, which RemoteBundle caches as JSON.
 */
package com.torvitor.gardaza.component.remoteProgram.business;

public class SelectBean {
    public int positionSelect;
    public int couponId;
}
