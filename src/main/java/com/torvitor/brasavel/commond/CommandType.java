package com.torvitor.brasavel.commond;

/**
 * Command kinds sent to the stimulator. Anything using name() or ordinal() depends on the exact
 * names and order, so add new kinds only at the end.
 */
public enum CommandType {
    /**
     * 握手
     */
    HandShake,

    /**
     * 遥测
     */
    Telemetry,

    /**
     * 基础程控
     */
    BaseProgram,

    /**
     * 特殊程控
     */
    SpecProgram,

    /**
     * 刺激电极测试
     */
    ElecTest,

    /**
     * 适应症电极测试
     */
    ThpyElecTest,

    /**
     * 刺激按钮测试
     */
    ButtTest,

    /**
    * 分组测试
    * */
    GroupTest,

    /**
     * 特殊程控信息
     * */
    PatientInfoPro,

    /**
     * 清除计数器
     * */
    Clearcounter, //复位计数器

    /**
     * 程序复位
     * */
    ResetInitial, //程序复位

    /**
     * 打开关闭程控仪
     * */
    OnOffSti,

    /**
     * 增益调节
     * */
    AmpPro,

    /**
     * 分组程控
     * */
    GroupProgram,

    /**
     * 边界参数设置
     * */
    ParamBorder,

    /**
     * 刺激器钟表设置
     * */
    ClockStim,

    /**
     * 切换频率(基础标准程控)
     */
    ChangeFreqSet,

    /**
     * 切换频率
     */
    ChangeFreq,

    /**
     * 切换频率读取(基础标准程控)
     */
    ChangeFreqRead,

    /**
     * 刺激器钟表对准
     * */
    ClockAline,

    /**
     * 保存和恢复出厂设置
     * */
    SaveOrRest,

    /**
     * 充电程控
     */
    ChargeProgram,

    /**
     * 刺激器寿命设置
     */
    LifeSet
}
