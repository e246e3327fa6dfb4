/*
 * An int type tag paired with a table of string rows.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parserG108;

import java.util.List;

public class TherapyParamData {

    public int type;
    public List<List<String>> data;
}
