/*
 * Lets the user pick a medicine by typing a name. Each text change sends the typed text to
 * getMedicineListByName, and the response refills a shared list that a RecyclerView adapter shows,
 * with the matched part of each name highlighted. Tapping a row returns that row's name and unit
 * as the activity result, while the confirm button returns the typed text with the unit "片". build
 * runs initView before initData, so the adapter and listeners are in place before the first
 * request, which uses an empty name. searchText is shared by the text watcher, the row binder and
 * both response callbacks.
 */
package com.torvitor.gardaza.component.inquiry.submit

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.inquiry.model.MedicineNameBean
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.recycleView.ViewHolder

class MedicineListActivity : BaseActivity() {
    /**
     * Backing list for the adapter; each successful response clears it and adds the new results,
     * so it never mixes results from two queries.
     */
    private val medicineNameList = ArrayList<MedicineNameBean?>()
    /**
     * True once a scroll has hidden the keyboard, so later scroll-state changes skip
     * hideInputMethod until a click on the field or a text change sets it back to false.
     */
    private var hide = false
    /**
     * Latest text of the name field, used both to highlight rows and to tell whether a response is
     * stale.
     */
    private var searchText = ""
    var adapter: RecyclerView.Adapter<ViewHolder> =
        object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view =
                    layoutInflater.inflate(R.layout.item_text, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                try {
                    val bean = medicineNameList[position]
                    val name = bean?.name
                    // ss[0] is the text before the first match. For the name "阿司匹林片" and the
                    // search "匹林", ss[0] is "阿司", so the span covers 2 to 4. With no match, ss[0]
                    // is the whole name, so the check below fails and no span is set.
                    val ss = name!!.split(searchText).toTypedArray()
                    val string = SpannableString(name)
                    // Highlight the part of the name that matches the search text
                    if (ss[0].length + searchText.length <= name.length) {
                        string.setSpan(
                            ForegroundColorSpan(
                                Color.parseColor(
                                    "#3072F6"
                                )
                            ), ss[0].length, ss[0].length + searchText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    // A null name makes name!! throw before this line, so the catch shows a toast
                    // instead of setting the row's text.
                    holder.setText(R.id.tv, string)
                    // The listener reads the list again at click time through the position
                    // captured at bind time.
                    holder.itemView.setOnClickListener {
                        val intent = Intent()
                        intent.putExtra("name", medicineNameList[position]?.name)
                        intent.putExtra("unit", medicineNameList[position]?.unit)
                        // The caller gets the picked row through the "name" and "unit" extras.
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                } catch (e: Exception) {
                    UiUtils.showToast(context, "数据解析出错")
                }
            }

            override fun getItemCount(): Int {
                return medicineNameList.size
            }
        }

    override fun build() {
        setTitle("正在服用的药物")
        initView()
        initData()
    }

    private fun initView() {
        findViewById<EditText>(R.id.medicine_name_et).requestFocus()
        (findViewById<View>(R.id.recycler_view) as RecyclerView).layoutManager =
            LinearLayoutManager(context)
        (findViewById<View>(R.id.recycler_view) as RecyclerView).adapter =
            adapter

        // Hides the keyboard on the first scroll-state change after typing or a click on the
        // field.
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object:RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (!hide){
                    UiUtils.hideInputMethod(context, recyclerView)
                    hide = true
                }
            }
        })

        // Clearing the text triggers onTextChanged, which disables confirm and sends an empty-name
        // query.
        findViewById<ImageView>(R.id.clear_btn).setOnClickListener {
            findViewById<EditText>(R.id.medicine_name_et).setText("")
        }
        // Confirm returns whatever is typed, even if no row matches it, always with the unit "片".
        findViewById<TextView>(R.id.sure_button).setOnClickListener {
            val intent = Intent()
            intent.putExtra(
                "name",
                findViewById<EditText>(R.id.medicine_name_et).text.toString()
            )
            intent.putExtra("unit", "片")
            setResult(RESULT_OK, intent)
            finish()
        }
        // View.setOnClickListener makes a view clickable, so this must come after the listener
        // above, or the button would start out enabled.
        findViewById<TextView>(R.id.sure_button).isClickable = false
        findViewById<TextView>(R.id.sure_button).setTextColor(resources.getColor(R.color.C_BABABD))
        // Lets the next scroll hide the keyboard again after the user taps the field.
        findViewById<EditText>(R.id.medicine_name_et).setOnClickListener {
            hide = false
        }

        val text = findViewById<EditText>(R.id.medicine_name_et)
        text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Stored before the request so both the binder and the stale check below see the
                // new text.
                searchText = text.toString()
                hide = false
                // Empty text hides the clear button and greys out confirm; any text shows the
                // button and turns confirm blue.
                if (searchText.isEmpty()) {
                    findViewById<ImageView>(R.id.clear_btn).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.sure_button).isClickable = false
                    findViewById<TextView>(R.id.sure_button).setTextColor(resources.getColor(R.color.C_BABABD))
                } else {
                    findViewById<ImageView>(R.id.clear_btn).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.sure_button).isClickable = true
                    findViewById<TextView>(R.id.sure_button).setTextColor(resources.getColor(R.color.C_3072F6))
                }
                // Every keystroke sends a query. A successful response replaces the whole list
                // with that query's results only if the query still matches the field.
                val query = searchText
                Ant.fly(context as Activity?, apiService.getMedicineListByName(
                    ParamMap()
                        .addParam("name", query)
                ), object : Callback<List<MedicineNameBean>>() {
                    override fun onSuccess(medicineNameBeanList: List<MedicineNameBean>) {
                        // Typing "a" then "ab" sends two queries; if the "a" response arrives
                        // after the field reads "ab", it is dropped here.
                        if (query != searchText) return
                        medicineNameList.clear()
                        medicineNameList.addAll(medicineNameBeanList)
                        adapter.notifyDataSetChanged()
                    }
                })
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Empty name, like a cleared field. The response is ignored once the field has text, and
     * otherwise replaces the list.
     */
    private fun initData() {
        // Runs once from build, after initView has attached the adapter it refreshes.
        Ant.fly(context as Activity?, apiService.getMedicineListByName(
            ParamMap()
                .addParam("name", "")
        ), object : Callback<List<MedicineNameBean>>() {
            override fun onSuccess(
                medicineNameBeanList: List<MedicineNameBean>
            ) {
                if (searchText.isNotEmpty()) return
                medicineNameList.clear()
                medicineNameList.addAll(medicineNameBeanList)
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Layout that holds medicine_name_et, clear_btn, sure_button and recycler_view, all looked up
     * by id in initView.
     */
    override fun getLayoutId() = R.layout.activity_medicine_list
}
