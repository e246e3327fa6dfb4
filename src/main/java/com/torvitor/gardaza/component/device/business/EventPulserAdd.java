package com.torvitor.gardaza.component.device.business;

/**
 * EventBus 脉冲器添加事件
 */
public class EventPulserAdd {
}
