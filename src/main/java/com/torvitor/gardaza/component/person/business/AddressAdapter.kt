/*
 * Binds a list of AddressNewBean entries as selectable rows of item_address_select. Each row shows
 * the entry's name, and the row whose selectCode is true gets the #3072F6 text colour and a
 * visible check mark. Rows are grouped by first_letter: the letter header shows on the first row
 * and wherever the letter differs from the row above, and is blank otherwise. A tap reports the
 * bound bean through OnClickListener, and the constructor's list is copied once into dataList.
 */
package com.torvitor.gardaza.component.person.business

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvitor.gardaza.R
import com.torvitor.gardaza.view.recycleView.ViewHolder

class AddressAdapter(data : ArrayList<AddressNewBean>) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Holds its own copy of the constructor's entries; getItemCount and onBindViewHolder read only
     * this list, so later changes to the caller's list do not show until this list is changed and
     * notified.
     */
    var dataList : ArrayList<AddressNewBean> = arrayListOf()
    /**
     * Read when a row is clicked, not when it is bound, so a listener set with setOnClick after
     * rows are on screen still receives clicks.
     */
    var onClickListener: OnClickListener? = null

    interface OnClickListener {
        fun onClick(data: AddressNewBean)
    }

    /**
     * Copies the element references from the constructor's list; the notify call runs before any
     * RecyclerView is attached.
     */
    init {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
    }


    fun setOnClick(onClickListener: OnClickListener?) {
        this.onClickListener = onClickListener
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_address_select, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val name = holder.get<TextView>(com.netease.nim.uikit.R.id.name) //城市或者区县的名字
        val firstLetter = holder.get<TextView>(R.id.first_letter) // 上面的字母  开始的字母以后的不显示  后面可能有重复
        val addressSelect: ImageView = holder.get(R.id.address_select) // 选中标记
        val bean : AddressNewBean = dataList[position] // 数据

        // Every view is written on each bind because holders are reused for other positions.
        bean?.let {
            name.text = it.name.toString()

            // 判断选中状态
            it.selectCode?.let {
                if ( it ) {
                    name.setTextColor(Color.parseColor("#3072F6"))
                    addressSelect.visibility = View.VISIBLE
                }else{
                    name.setTextColor(Color.parseColor("#292f38"))
                    addressSelect.visibility = View.GONE
                }
            } ?: let {
                name.setTextColor(Color.parseColor("#292f38"))
                addressSelect.visibility = View.GONE
            }

            // The header text is cleared explicitly for repeated letters, so a reused holder never
            // keeps an older letter. Example: letters A, A, B show headers "A", "", "B", because
            // row 1 equals row 0 and row 2 differs from row 1.
            if (position == 0) {
                firstLetter.text = it.first_letter.toString()
            } else {

                val sameLetter = it.first_letter?.equals(dataList[position - 1]?.first_letter)
                if ( !sameLetter!! ) {
                    firstLetter.text = it.first_letter.toString()
                }else{
                    firstLetter.text = ""
                }
            }

        }

        holder.itemView.setOnClickListener {
            onClickListener?.onClick(bean)
        }
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

}
