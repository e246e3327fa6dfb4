/*
 * Reports how many leading bytes it needs, then computes a response length from those bytes.
 */
package com.torvitor.brasavel.listener;

public interface IResponceLengthCalculater {
    int preloadLength();
    int calcResponceLength(byte[] preload);
}
