package com.torvitor.base_net.network;

/**
 * Counts the requests of one Ant that are still running.
 */
public class ProcessCounter {
    private int count;

    public synchronized void add() {
        count++;
    }

    public synchronized void reduce() {
        if (count > 0) count--;
    }

    public synchronized boolean working() {
        return count > 0;
    }
}
