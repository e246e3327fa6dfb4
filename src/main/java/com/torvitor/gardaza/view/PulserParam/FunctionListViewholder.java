/*
 * Shows one function setting as a name and status, with a nested list of detail rows below it.
 * Rows live in dataList, which addItemHeader and setParam append to and the anonymous adapter
 * reads directly by position. setParam hides the list when origin is 0 and otherwise fills the
 * list and refreshes it. Nothing here clears dataList, so rows accumulate across calls.
 */
package com.torvitor.gardaza.view.PulserParam;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.nim.uikit.R;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.PulserParam.bean.ParamItem;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FunctionListViewholder {
    @BindView(R.id.name)
    TextView name;
    @BindView(com.torvitor.gardaza.R.id.status)
    TextView status;
    View view;
    Context context;
    LayoutInflater layoutInflater;

    /**
     * Shared by addItemHeader, setParam and the adapter. Each row is drawn in list order.
     */
    List<Item> dataList = new ArrayList<>();

    public FunctionListViewholder(ViewGroup rootView){
        context = rootView.getContext();
        layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(com.torvitor.gardaza.R.layout.view_pulser_function_list_old, rootView, false);
        ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        RecycleViewDivider divider = new RecycleViewDivider(context, 2, com.torvitor.gardaza.R.color.C_E0E0E0);
        recyclerView.addItemDecoration(divider);
        // Disabled so the list does not scroll on its own inside a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        adapter =  new RecyclerView.Adapter<ViewHolder>() {

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View inflate = layoutInflater.inflate(com.torvitor.gardaza.R.layout.adapter_patient_remotectrl_param_function, parent, false);
                TextView name = inflate.findViewById(R.id.name);
                TextView status = inflate.findViewById(com.torvitor.gardaza.R.id.value);
                // Each text view keeps its layout ColorStateList as a tag under its own id.
                // onBindViewHolder can then restore it on a recycled view that last showed a
                // colored item.
                name.setTag(R.id.name, name.getTextColors());
                status.setTag(com.torvitor.gardaza.R.id.value, status.getTextColors());
                return new ViewHolder(inflate);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                Item item = dataList.get(position);
                TextView name = (TextView) holder.get(R.id.name);
                TextView status = (TextView) holder.get(com.torvitor.gardaza.R.id.value);
                name.setText(item.name);
                status.setText(item.value);
                // A color of 0 marks an item made with the two-argument constructor. Its text
                // gets the layout's colors back.
                if (item.color != 0){
                    name.setTextColor(ChickenRibsUtils.getColor(item.color));
                    status.setTextColor(ChickenRibsUtils.getColor(item.color));
                } else {
                    name.setTextColor((ColorStateList) name.getTag(R.id.name));
                    status.setTextColor((ColorStateList) status.getTag(com.torvitor.gardaza.R.id.value));
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        };
        recyclerView.setAdapter(adapter);
        rootView.addView(view);
    }

    @BindView(com.torvitor.lifecommon.R.id.recycler_view)
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;

    /**
     * color holds a color resource id, not a color value; 0 means none.
     */
    static public class Item{
        String name;
        String value;
        int color;

        public Item(String name, String value) {
            this(name,value, 0);
        }
        public Item(String name, String value, int color) {
            this.name = name;
            this.value = value;
            this.color = color;
        }
    }

    /**
     * Adds a row drawn in C_757575 and returns this for chaining. It does not notify the adapter,
     * so add headers before a setParam call that refreshes the list.
     */
    public FunctionListViewholder addItemHeader(String name, String value){
        dataList.add(new Item(name, value, com.torvitor.gardaza.R.color.C_757575));
        return this;
    }

    public void setParam(ParamItem<Object, Integer> param){
        name.setText(param.name);
        // origin 0 means disabled. A String parser is shown as the status and any other parser
        // shows "未启用". The list is hidden and dataList is left unchanged.
        if (param.origin == 0){
            if (param.parser instanceof String ){
                status.setText((String) param.parser);
            }else{
                status.setText("未启用");
            }
            status.setTextColor(ChickenRibsUtils.getColor(com.torvitor.gardaza.R.color.C_212121));
            UiUtils.hide(recyclerView);
        }else{
            UiUtils.show(recyclerView);
            status.setText("已启用");
            status.setTextColor(ChickenRibsUtils.getColor(com.torvitor.gardaza.R.color.C_6DC505));

            if (param.parser instanceof String){
                dataList.add(new Item((String) param.parser,""));
            }else if (param.parser instanceof List){
                // Each element is either a List whose first two entries are name and value, or a
                // String shown with an empty value. Other types are skipped. For example,
                // [["A","1"],"B"] adds rows A/1 and B with no value. An inner list with fewer than
                // two entries throws at get(1).
                for (Object o : ((List) param.parser)) {
                    if (o instanceof List){
                        String name = (String) ((List) o).get(0);
                        String status = (String) ((List) o).get(1);
                        dataList.add(new Item(name, status));
                    }else if (o instanceof String){
                        dataList.add(new Item((String)o,""));
                    }
                }
            }
            // Only the enabled branch refreshes the adapter.
            adapter.notifyDataSetChanged();
        }
    }
}
