/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.torvitor.gardaza.component.person.collect.business;

public class CollectionEvent {
}
