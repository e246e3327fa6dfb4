package com.torvitor.gardaza.component.remotectrl.business;

//指令集合对象
public class InstructionBox {

    public int ins_head;//头部校验位
    public int ins_length;//指令集合长度
    public int ins_sequence_cnt;//指令序列的次数
    public int ins_delay;//手动延时
    public int ins_total_timeout;//总超时时间
    public int ins_recv_length;//总接受帧长度
    public int ins_crc;//整组指令的双校验CRC校验
    public byte[] ins_array;//完成的指令流
    public Instruction[] ins_body;//指令体
}
