/*
 * Lists the kinds of command sent to a stimulator, including handshake, telemetry, program
 * transfers, electrode and group tests, and clock settings.
 */
package com.torvitor.gardaza.support.command;

public enum CommandType {
    HandShake, Telemetry, BaseProgram, SpecProgram, ElecTest,//电极测试
    ThpyElecTest, ButtTest, GroupTest, PatientInfoPro, Clearcounter,//累计清零
    ResetInitial, OnOffSti, AmpPro, GroupProgram, ParamBorder,//参数边界
    ClockStim, ChangeFreqSet, ChangeFreq, ChangeFreqRead, ClockAline,
    SaveOrRest, ChargeProgram, LifeSet
}
