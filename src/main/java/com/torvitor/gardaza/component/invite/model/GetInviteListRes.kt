/*
 * Holds one invite-list entry: an id, a nullable invitee name and account, and an Int
 * first_order_finished.
 */
package com.torvitor.gardaza.component.invite.model

data class GetInviteListRes(
    val id: Int,
    val invitee_name: String?,
    val invitee_account: String?,
    val first_order_finished: Int,
)
