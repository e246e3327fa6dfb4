/*
 * Empty type whose instances carry no data; only the class itself matters.
 */
package com.torvitor.gardaza.component.diary.business;

public class EditInfoEvent {
}
