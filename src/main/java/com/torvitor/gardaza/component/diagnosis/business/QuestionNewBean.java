/*
 * Holds one question definition whose choices are stored as a JSON string in choice_item.
 * getChoiceItemList parses that string into ChoiceItem objects again on every call.
 */
package com.torvitor.gardaza.component.diagnosis.business;

import com.google.gson.reflect.TypeToken;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.utils.JsonTools;

import java.util.List;

public class QuestionNewBean {

    public int id;
    public int note_need;
    public String note_title;
    public String choice_item;         //List<ChoiceItem>
    public int choice_multiple;       //0 single select 1 multiple select
    public Object createuserid;
    public Object createdate;
    public Object updateuserid;
    public Object updatedate;
    public int sid;
    public int status;
    public int module;
    public String question;

    /**
     * Each choice carries its display text, its score, and two lists of integers.
     */
    public class ChoiceItem {
        public String choice;
        public int score;
        public List<Integer> open_list; // 展开
        public List<Integer> close_list;//关闭
    }

    public List<ChoiceItem> getChoiceItemList() {

        // Any exception while parsing is logged and turned into a null return, so callers must
        // handle null as well as a list.
        try {
            return JsonTools.fromJson(choice_item, new TypeToken<List<ChoiceItem>>() {
            });

        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
        return null;
    }
}
