/*
 * Shows the friends the current user has invited and whether each one has finished a first order.
 * build can stop early to ask for login when a deep link's query asks for it. Otherwise it wires
 * the buttons, attaches the adapter and requests getInviteList for userId. A successful response
 * replaces inviteeList, updates the count text and refreshes the adapter, which masks each
 * invitee's name and account.
 */
package com.torvitor.gardaza.component.invite

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.invite.model.GetInviteListRes
import com.torvitor.gardaza.databinding.ActivityExplainActivityBinding
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.view.recycleView.ViewHolder

class ActivityExplainActivity: BaseBindingActivity<ActivityExplainActivityBinding>() {

    /**
     * Filled only by the getInviteList response in build and read by mAdapter.
     */
    val inviteeList = arrayListOf<GetInviteListRes>()

    val mAdapter = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(this@ActivityExplainActivity)
                    .inflate(R.layout.item_invite_friend_new, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return inviteeList.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = inviteeList[position]
            // Holds one asterisk per character except the last. For "张三丰" this is "**", and
            // replacing the range 0 to 2 gives "**丰".
            val start = StringBuilder()
            item.invitee_name?.let {
                for (i in 0 until it.length - 1) {
                    start.append("*")
                }
            }

            // Mask every character of the name except the last one
            item.invitee_name?.let { holder.setText(R.id.invitee_name, it.replaceRange(0, maxOf(it.length - 1, 0), start)) }
                ?: kotlin.run {
                    holder.setText(R.id.invitee_name, "*")
                }
            // A null account is masked as an empty string, so the row still gets text.
            item.invitee_account?.let { holder.setText(R.id.invitee_phone, FormatUtils.setStar(it, 3, 4)) }
                ?: kotlin.run {
                    holder.setText(R.id.invitee_phone, FormatUtils.setStar("", 3, 4))
                }
            val mSuccessTv = holder.get(R.id.succeed_tv) as TextView
            val mFailLl = holder.get(R.id.fail_ll) as LinearLayout
            // Only the value 1 counts as finished. INVISIBLE keeps the hidden view's space, so
            // rows keep the same height.
            if (item.first_order_finished == 1) {
                mFailLl.visibility = View.INVISIBLE
                mSuccessTv.visibility = View.VISIBLE
            } else {
                mFailLl.visibility = View.VISIBLE
                mSuccessTv.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the layout draw behind the status bar.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        build()
    }

    override fun layoutId(): Int {
        return R.layout.activity_explain_activity
    }

    fun build() {
        // Only when the link's should_check_login parameter is 1 and checkNotLogin returns true
        // does build return early, leaving the buttons, list and request unset.
        intent?.data?.let { data ->
            data.getQueryParameter("should_check_login")?.let {
                if (Integer.parseInt(it) == 1) {
                    if (ComponentUtils.checkNotLogin(this)) {
                        return
                    }
                }
            }
        }
        binding.inviteFriendLl.setOnClickListener {
            startActivity(Intent(this, InvitePosterActivity::class.java))
        }
        binding.backImg.setOnClickListener {
            finish()
        }

        binding.recyclerView.addItemDecoration(MarginDividerItemDecoration(this, RecyclerView.VERTICAL))
        binding.recyclerView.adapter = mAdapter
        // userId is read from storage when the activity object is created.
        ant.run(apiService.getInviteList(ParamMap().addParam("inviter", userId)),
            object : Callback<List<GetInviteListRes>>() {
                override fun onSuccess(data: List<GetInviteListRes>?) {
                    // A null response leaves the list and the count text as they were.
                    data?.let {
                        inviteeList.clear()
                        inviteeList.addAll(it)
                        binding.inviteSucceedTv.text = "邀请好友${inviteeList.size}人"
                        mAdapter.notifyDataSetChanged()
                    }
                }
            })
    }
}
