/*
 * An empty class whose instances carry no data of any kind.
 */
package com.torvitor.gardaza.component.buymedicine.model;

public class EventMedicine {
}
