/*
 * Plain holder of three int fields, msg_type, func_robot and patient_id, with no behaviour.
 */
package com.torvitor.gardaza.component.remotectrl.business;

public class AppInfo {
    public int msg_type;
    public int func_robot;
    public int patient_id;
}
