/*
 * Carries no fields, so any use of it relies on its type alone.
 */
package com.torvitor.gardaza.component.person.picture.business;

public class EventPictureRefresh {
}
