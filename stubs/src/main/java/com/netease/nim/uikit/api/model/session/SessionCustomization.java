// Stand-in for the NetEase IM UIKit's SessionCustomization (com.netease.nim.uikit.api.model.session): the extra actions
// that the chat input panel offers.
package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionCustomization implements Serializable {
    public ArrayList<BaseAction> actions;
}
