/*
 * Defines a session action with a complaint icon and label; tapping it forwards to the hosting
 * screen's complaint flow.
 */
package com.torvitor.gardaza.support.im.extension.actions

import com.netease.nim.uikit.business.session.actions.BaseAction
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.inquiry.InquiryMessageActivity

class ComplaintAction : BaseAction(R.mipmap.ic_complain, R.string.complain_action) {

    override fun onClick() {

        activity.let {
            // Any other host activity ignores the tap.
            when (it) {
                is InquiryMessageActivity -> {
                    it.complain()
                }
            }
        }
    }

}
