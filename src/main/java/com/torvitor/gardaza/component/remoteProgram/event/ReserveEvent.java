package com.torvitor.gardaza.component.remoteProgram.event;

/**
 * Posted on EventBus when an appointment has changed (InquiryRemoteCancelReasonActivity posts it
 * after a cancellation). It carries nothing; a screen that lists appointments reloads on it.
 */
public class ReserveEvent {
}
