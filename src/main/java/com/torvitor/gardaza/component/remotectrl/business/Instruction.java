/*
 * Plain field holder with no behaviour: a byte array ins_content, int fields such as length,
 * delay, crc_check, recv_length, recv_timeout and retry_cnt, and four other_check offset/value
 * pairs.
 */
package com.torvitor.gardaza.component.remotectrl.business;

public class Instruction {
    public int index;
    public byte[] ins_content;
    public int length;
    public int delay;
    public int crc_check;
    public int recv_length;
    public int recv_timeout;
    public int res;
    public int retry_cnt;
    public int other_check1_offset;
    public int other_check1_value;
    public int other_check2_offset;
    public int other_check2_value;
    public int other_check3_offset;
    public int other_check3_value;
    public int other_check4_offset;
    public int other_check4_value;
}
