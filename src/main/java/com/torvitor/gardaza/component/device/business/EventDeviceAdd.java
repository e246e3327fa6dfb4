package com.torvitor.gardaza.component.device.business;

/**
 * EventBus 设备添加事件
 */
public class EventDeviceAdd {
}
