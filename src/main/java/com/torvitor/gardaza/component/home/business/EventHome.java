/*
 * Carries one int item, which the constructor stores in a public field.
 */
package com.torvitor.gardaza.component.home.business;

public class EventHome {
    public int item;

    public EventHome(int item) {
        this.item = item;
    }
}
