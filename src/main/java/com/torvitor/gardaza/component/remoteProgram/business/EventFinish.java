/*
 * Wraps one boolean finish flag, set by the constructor and read back through getFinish.
 */
package com.torvitor.gardaza.component.remoteProgram.business;

public class EventFinish {

    public boolean finish;

    public EventFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean getFinish() {
        return finish;
    }
}
