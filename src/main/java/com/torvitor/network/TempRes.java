package com.torvitor.network;

/**
 * A response body with two values, data and data2.
 */
public class TempRes<T> {
    public T data;
    public int data2;
}
