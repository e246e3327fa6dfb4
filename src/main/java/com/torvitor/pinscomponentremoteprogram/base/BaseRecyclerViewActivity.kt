/*
 * Base activity that shows one list in a RecyclerView: subclasses give a row layout and a bind
 * step, while this class owns dataList and a single adapter that reads it directly. List changes
 * go through the helper methods, which end in notifyDataSetChanged, and setAdapter attaches the
 * adapter to a view.
 */
package com.torvitor.pinscomponentremoteprogram.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.pinscomponentremoteprogram.view.recycleView.ViewHolder

abstract class BaseRecyclerViewActivity<T> : BaseNewActivity() {
    var dataList: ArrayList<T> =
        ArrayList<T>()


    /**
     * 设置adapter布局
     */
    protected abstract fun getAdapterLayout(): Int

    /**
     * 设置adapter具体视图
     */
    protected abstract fun buildAdapterView(holder: ViewHolder, itemObject: T, position: Int)

    /**
     * set新数据集合
     */
    protected open fun setDataList(list: List<T>?) {
        // Clearing first and letting addDataList notify means a replacement costs a single
        // refresh.
        dataList.clear()
        addDataList(list)
    }

    /**
     * 添加更多数据
     */
    protected open fun addDataList(list: List<T>?) {
        // A null list adds nothing. When called from setDataList, the old items have already been
        // cleared, so the view shows an empty list.
        if (list != null) dataList.addAll(list)
        adapter.notifyDataSetChanged()
    }

    /**
     * 删除一项数据
     */
    protected open fun removeListItem(itemObject: T) {
        // ArrayList.remove drops only the first item equal to itemObject; if none matches, the
        // list is unchanged but the view is still refreshed.
        dataList.remove(itemObject)
        adapter.notifyDataSetChanged()
    }

    var adapter: RecyclerView.Adapter<*> = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Every view type inflates the same layout with the activity's inflater, not attached
            // to parent so RecyclerView can add it.
            val view = layoutInflater.inflate(
                getAdapterLayout(),
                parent,
                false
            )
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = dataList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            buildAdapterView(holder, dataList[position], position)
        }
    }

    protected open fun setAdapter(recyclerView: RecyclerView) {
        recyclerView.adapter = adapter
    }
}
