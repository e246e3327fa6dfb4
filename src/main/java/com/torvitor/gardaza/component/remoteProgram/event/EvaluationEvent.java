package com.torvitor.gardaza.component.remoteProgram.event;

/**
 * Posted on EventBus when the patient has rated an inquiry or appointment (InquiryMarkActivity).
 * It carries nothing; a screen that shows the rating state reloads on it.
 */
public class EvaluationEvent {
}
