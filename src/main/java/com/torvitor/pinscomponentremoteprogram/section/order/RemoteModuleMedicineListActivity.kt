/*
 * Lets the user pick a medicine name from a server list filtered by the typed text, or confirm the
 * typed text itself, and returns the choice to the caller through setResult. build() maps the
 * current language to a numeric languageType, wires the views and loads the unfiltered list. Each
 * later text change sends a new query with that languageType and refills medicineNameList, which
 * the adapter renders with the matching part of each name coloured. Both exits put "name" and
 * "unit" extras on a RESULT_OK intent and finish; the sure button uses the piece string as the
 * unit, while a list item uses its bean's unit.
 */
package com.torvitor.pinscomponentremoteprogram.section.order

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
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.ParamMap
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.section.data.MedicineNameBean
import com.torvitor.pinscomponentremoteprogram.utils.LanguageType
import com.torvitor.pinscomponentremoteprogram.utils.getCurrentLanguage
import com.torvitor.pinscomponentremoteprogram.utils.hideInputMethod
import com.torvitor.pinscomponentremoteprogram.view.recycleView.ViewHolder
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class RemoteModuleMedicineListActivity : BaseNewActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_medicine_remote_list
    }

    /**
     * Becomes true once a scroll has hidden the keyboard; typing or tapping the field clears it,
     * so only the first scroll after each of those hides the keyboard again.
     */
    private var hide = false
    /**
     * Shared by the adapter and both request callbacks; the callbacks replace its contents in
     * place and then notify the adapter, so the adapter always reads this same list object.
     */
    var medicineNameList: ArrayList<MedicineNameBean> = ArrayList<MedicineNameBean>()
    private var searchText: String = ""
    /**
     * Sent as language_type with every query: 2 for English, 3 for Russian and 1 for any other
     * language.
     */
    var languageType = 1
    override fun build() {
        var currentLanguage = getCurrentLanguage(context)
        languageType =
            if (currentLanguage == LanguageType.EN) 2 else if (currentLanguage == LanguageType.RU) 3 else 1
        title = getString(R.string.using_medecine)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<EditText>(R.id.medicine_name_et).requestFocus()
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (!hide) {
                        hideInputMethod(context, recyclerView)
                        hide = true
                    }
                }
            })
        findViewById<ImageView>(R.id.clear_btn).setOnClickListener {
            findViewById<EditText>(R.id.medicine_name_et).setText("")
        }
        // Returns whatever is typed, with the piece string as the unit, rather than a bean picked
        // from the list.
        findViewById<TextView>(R.id.sure_button).setOnClickListener {
            val intent = Intent()
            intent.putExtra(
                "name",
                findViewById<EditText>(R.id.medicine_name_et).text.toString()
            )
            intent.putExtra("unit", context.getString(R.string.piece))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Starts unclickable and greyed to match the empty field; onTextChanged then keeps the
        // clickable state and colour in step with whether searchText is empty.
        findViewById<TextView>(R.id.sure_button).setClickable(false)
        findViewById<TextView>(R.id.sure_button).setTextColor(getResources().getColor(R.color.C_BABABD))
        findViewById<EditText>(R.id.medicine_name_et).setOnClickListener {
            hide = false
        }
        val text = findViewById<EditText>(R.id.medicine_name_et)
        text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                text1: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                searchText = text1.toString()
                hide = false
                // An empty field hides the clear button and disables the sure button. Tapping
                // clear_btn lands here as well, because setText("") fires this watcher, and it
                // also sends a query with an empty name like the one initData sends.
                if (searchText.isEmpty()) {
                    findViewById<ImageView>(R.id.clear_btn).setVisibility(View.INVISIBLE)
                    findViewById<TextView>(R.id.sure_button).setClickable(false)
                    findViewById<TextView>(R.id.sure_button)
                        .setTextColor(getResources().getColor(R.color.C_BABABD))
                } else {
                    findViewById<ImageView>(R.id.clear_btn).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.sure_button).setClickable(true)
                    findViewById<TextView>(R.id.sure_button)
                        .setTextColor(getResources().getColor(R.color.C_3072F6))
                }
                // query keeps the text this request was sent for; a response whose query no longer
                // equals the current searchText is dropped, so only the result for the latest text
                // fills the list.
                val query = searchText
                Ant.fly(
                    context as Activity?, apiService.getMedicineListByName(
                        ParamMap().addParam("name", query)
                            .addParam("language_type", languageType)
                    ), object : Callback<List<MedicineNameBean>>() {
                        override fun onSuccess(medicineNameBeanList: List<MedicineNameBean>) {
                            if (query != searchText) return
                            medicineNameList.clear()
                            medicineNameList.addAll(medicineNameBeanList)
                            adapter.notifyDataSetChanged()
                        }
                    })
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
    }

    /**
     * Created when the activity is constructed, so it already exists when initView attaches it. It
     * reads medicineNameList and searchText at bind time, so a refill followed by
     * notifyDataSetChanged re-highlights every row against the current search text.
     */
    var adapter: RecyclerView.Adapter<ViewHolder> = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_text, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            try {
                // A null bean or a null name throws here, and the catch below turns any exception
                // from binding into a parse-error toast instead of a filled row.
                val medicineNameBean = medicineNameList[position]
                val name = medicineNameBean?.name!!

                // split[0] is the text before the first match of searchText, so its length is the
                // start of the highlight. For example, name "Levodopa" with search "dopa" gives
                // ["Levo", ""], which colours 4 to 8. If the name does not contain searchText,
                // split has a single element and no highlight is applied.
                val split = name.split(searchText).toTypedArray()
                val spannableString = SpannableString(name)
                val span = ForegroundColorSpan(Color.parseColor("#3072F6"))
                if (split.size > 1) {
                    spannableString.setSpan(
                        span,
                        split[0].length,
                        split[0].length + searchText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                holder.setText(R.id.tv, spannableString)
                // On a tap, the handler reads the bean at the bound position and returns its own
                // name and unit, then passes the clicked view to the Sensors Analytics autotrack
                // helper after finishing.
                holder.itemView.setOnClickListener { v ->
                    val intent = Intent()
                    intent.putExtra("name", medicineNameList[position]?.name)
                    intent.putExtra("unit", medicineNameList[position]?.unit)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            } catch (e: Exception) {
                showToast(getString(R.string.parse_error))
            }
        }
        // The row count follows medicineNameList, so it changes only when a callback refills the
        // list and calls notifyDataSetChanged.
        override fun getItemCount(): Int {
            return medicineNameList.size
        }
    }

    /**
     * The first load sends an empty name to fetch the unfiltered list. It replaces the list only
     * while the search field is still empty.
     */
    private fun initData() {
        Ant.fly(context as Activity?, apiService.getMedicineListByName(
                ParamMap().addParam("name", "")
                    .addParam("language_type", languageType)
            ),
                object : Callback<List<MedicineNameBean>>() {
                    override fun onSuccess(medicineNameBeanList: List<MedicineNameBean>) {
                        if (searchText.isNotEmpty()) return
                        medicineNameList.clear()
                        medicineNameList.addAll(medicineNameBeanList)
                        adapter.notifyDataSetChanged()
                    }
                })
    }
}
