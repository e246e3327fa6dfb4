/*
 * Groups one chart record. It holds whether a diary exists, on/off periods and symptom intervals
 * each split into six lists by suffix, and the medicine events, medicine intake entries and eating
 * events.
 */
package com.torvitor.gardaza.component.diagnosis.business;

import java.io.Serializable;
import java.util.List;

public class DbsRecordBean implements Serializable {
    public boolean diary_is_exist;
    /**
     * Each onoff_list suffix matches a symptom_list with the same suffix, giving six pairs.
     */
    public List<DbsChartOnoff> onoff_list_yd;
    public List<DbsChartOnoff> onoff_list_zc;
    public List<DbsChartOnoff> onoff_list_fl;
    public List<DbsChartOnoff> onoff_list_btza;
    public List<DbsChartOnoff> onoff_list_jz;
    public List<DbsChartOnoff> onoff_list_ydch;
    public List<DbsChartSymptom> symptom_list_yd;
    public List<DbsChartSymptom> symptom_list_zc;
    public List<DbsChartSymptom> symptom_list_fl;
    public List<DbsChartSymptom> symptom_list_btza;
    public List<DbsChartSymptom> symptom_list_jz;
    public List<DbsChartSymptom> symptom_list_ydch;
    public List<DbsChartMedicine> medicine_list;
    public List<SubMidicine> medicine_eat_sub;
    public List<EatingBean> eating_list;

}
