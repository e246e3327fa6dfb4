/*
 * Plain data holder for one section with a name, an int evaluation, an untyped origin and a list
 * of therapy parameter rows.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parser111;

import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parserG108.TherapyParamData;

import java.util.List;

public class StimParamSectionBean {

    public SectionContent section;

    public static class SectionContent {
        public String name;
        public int evaluation;
        /**
         * Typed as Object, so readers must cast it.
         */
        public Object origin;
        public List<TherapyParamData> parser;



    }
}
