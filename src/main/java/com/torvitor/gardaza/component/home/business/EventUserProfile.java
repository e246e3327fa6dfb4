/*
 * An empty class that declares no fields and no methods.
 */
package com.torvitor.gardaza.component.home.business;

public class EventUserProfile {
}
