/*
 * Carries one long time value, unboxed from the Long given to the constructor.
 */
package com.torvitor.gardaza.component.diary.business;

public  class ChangeDiaryEvent {
    public long keep_time = 0;
    /**
     * A null argument throws NullPointerException when it is unboxed into the long field.
     */
    public ChangeDiaryEvent(Long  time){
        this.keep_time = time;
    }
}
