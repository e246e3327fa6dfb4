/*
 * Carries one int size, which is set once in the constructor and read through getSize.
 */
package com.torvitor.gardaza.component.home.business;

public class EventImNotice {
    int size;

    public EventImNotice(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
