/*
 * Single-method callback that receives recorded data as a slice of a byte array, given by an
 * offset and a length.
 */
package com.torvitor.gardaza.component.evaluation.audioRecorder;

public interface RecordStreamListener {

    /**
     * 录制数据回调
     */
    void recordOfByte(byte[] array, int off, int length);

}
