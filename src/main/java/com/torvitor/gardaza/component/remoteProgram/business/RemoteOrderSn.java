/*
 * Holds a single public order_sn string, with no methods.
 */
package com.torvitor.gardaza.component.remoteProgram.business;

public class RemoteOrderSn {

    /**
     * order_sn : string
     */

    public String order_sn;
}
