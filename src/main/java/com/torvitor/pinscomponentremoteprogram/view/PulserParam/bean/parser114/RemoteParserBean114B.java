/*
 * One entry holding three mode items whose first type argument is RemoteParserBean114C, plus two
 * items typed with String and Integer.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parser114;

import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamItem;

public class RemoteParserBean114B {

    public RemoteParamItem<RemoteParserBean114C, String> magnet_mode;
    public RemoteParamItem<RemoteParserBean114C, String> normal_mode;
    public RemoteParamItem<RemoteParserBean114C, String> auto_mode;
    public RemoteParamItem<String, Integer> autostim;
    public RemoteParamItem<String, Integer> softstart;
}
