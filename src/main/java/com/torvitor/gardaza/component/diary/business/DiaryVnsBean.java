/*
 * Groups three lists of VNS diary entries: effects, notes and medicines.
 */
package com.torvitor.gardaza.component.diary.business;

import java.util.List;

public class DiaryVnsBean {
    public List<DiaryVnsEffectBean>  vns_effect_list;
    public List<DiaryVnsNoteBean>  vns_note_list;
    public List<DiaryVnsMedicineBean>  vns_medicine_list;
}
