package com.torvitor.pinscomponentremoteprogram.section.data;

public class EventFinish {
    /**
     * Carries one boolean, set at construction and also exposed through getFinish.
     */
    public EventFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean finish;

    public boolean getFinish() {
        return finish;
    }
}
