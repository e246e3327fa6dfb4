/*
 * Inflates a panel with a name, a status text and a RecyclerView listing name/value entries, then
 * adds it to the container. The inline adapter reads dataList directly, so the entries are
 * whatever the caller has appended through addItemHeader, setParam or setParaG101A, in call order.
 * The two setters set the name and status from a RemoteParamItem and append its parsed entries
 * before notifying the adapter. Because dataList is only ever appended to, calling a setter again
 * adds rows after the existing ones.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.utils.ChickenRibsUtils;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamItem;
import com.torvitor.pinscomponentremoteprogram.view.recycleView.RecycleViewDivider;
import com.torvitor.pinscomponentremoteprogram.view.recycleView.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RemoteFunctionListViewholder {
    View view;
    TextView name, status;
    RecyclerView recyclerView;
    Context context;
    RecyclerView.Adapter adapter;
    LayoutInflater layoutInflater;

    /**
     * Shared backing list for the adapter; it must only be changed before a notify call so that
     * the shown rows match getItemCount.
     */
    List<Item> dataList = new ArrayList<>();

    /**
     * One list row. color 0 means keep the row's original text colors; any other value is passed
     * to ChickenRibsUtils.getColor as a color resource id.
     */
    public static class Item {
        String name;
        String value;
        int color;

        public Item(String name, String value) {
            this(name, value, 0);
        }

        public Item(String name, String value, int c) {
            this.name = name;
            this.value = value;
            this.color = c;
        }
    }

    public RemoteFunctionListViewholder(ViewGroup contentView) {
        context = contentView.getContext();
        layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(R.layout.view_pulser_function_list_remote_module, contentView, false);

        name = view.findViewById(R.id.name);
        status = view.findViewById(R.id.status);
        recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Adds a divider built from the C_E0E0E0 color resource between rows.
        recyclerView.addItemDecoration(new RecycleViewDivider(
                context,
                2,
                R.color.C_E0E0E0));

        // With nested scrolling off, the list does not take part in nested scrolling with an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view2 = layoutInflater.inflate(R.layout.adapter_patient_remotectrl_param_function_remote, parent, false);
                TextView nameView2 = view2.findViewById(R.id.name);
                TextView value2 = view2.findViewById(R.id.value);
                // Each TextView keeps its inflated ColorStateList in a tag keyed by its own id. A
                // recycled row that was once bound to a colored header can then get its default
                // colors back.
                nameView2.setTag(R.id.name, nameView2.getTextColors());
                value2.setTag(R.id.value, value2.getTextColors());
                return new ViewHolder(view2);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Item item = dataList.get(position);
                TextView nameView = holder.itemView.findViewById(R.id.name);
                TextView value = holder.itemView.findViewById(R.id.value);
                nameView.setText(item.name);
                value.setText(item.value);

                // Example: a header from addItemHeader has color C_757575 and paints both texts
                // with it. A later item with color 0 bound into the same recycled row restores the
                // saved default colors instead of keeping that color.
                if (item.color != 0) {
                    nameView.setTextColor(ChickenRibsUtils.getColor(item.color));
                    value.setTextColor(ChickenRibsUtils.getColor(item.color));
                } else {
                    nameView.setTextColor((ColorStateList) nameView.getTag(R.id.name));
                    value.setTextColor((ColorStateList) value.getTag(R.id.value));
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        };

        recyclerView.setAdapter(adapter);

        contentView.addView(view);
    }


    /**
     * Appends a row colored with C_757575 and returns this for chaining. It shows only after the
     * next adapter notify, which happens in the setters' non-zero-origin path.
     */
    public RemoteFunctionListViewholder addItemHeader(String name, String value) {
        dataList.add(new Item(name, value, R.color.C_757575));
        return this;
    }

    /**
     * Origin 0 shows the parser as status when it is a String, or the not-open label otherwise,
     * and hides the list without notifying. For a non-zero origin, a String parser only sets the
     * not-open status. A List parser shows the list with the already-open status and appends its
     * entries. Any other parser type leaves the status text unchanged.
     */
    public void setParaG101A(RemoteParamItem<Object, Integer> item) {
        name.setText(item.name);
        if (item.origin == 0) {
            if (item.parser instanceof String) {
                status.setText((String) item.parser);
            } else {
                status.setText(context.getString(R.string.label_not_open));
            }
            status.setTextColor(ChickenRibsUtils.getColor(R.color.C_212121));
            RemoteUtilsKt.hide(recyclerView);
        } else {
            if (item.parser instanceof String) {
                status.setText(context.getString(R.string.label_not_open));
                status.setTextColor(ChickenRibsUtils.getColor(R.color.C_212121));
            } else if (item.parser instanceof List) {
                RemoteUtilsKt.show(recyclerView);
                status.setText(context.getString(R.string.label_already_open));
                status.setTextColor(ChickenRibsUtils.getColor(R.color.C_6DC505));

                for (Object o : ((List) item.parser)) {
                    // A nested list supplies name and value from its first two elements, so it
                    // needs at least two. A bare String becomes a name with an empty value, and
                    // other element types are skipped.
                    if (o instanceof List) {
                        List<String> temp = (List<String>) o;
                        dataList.add(new Item(temp.get(0), temp.get(1)));
                    } else if (o instanceof String) {
                        dataList.add(new Item((String) o, ""));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Differs from setParaG101A when origin is non-zero. Here the list is always shown with the
     * already-open status, and a String parser becomes a single entry with an empty value instead
     * of setting the not-open status.
     */
    public void setParam(RemoteParamItem<Object, Integer> item) {
        name.setText(item.name);
        if (item.origin == 0) {
            if (item.parser instanceof String) {
                status.setText((String) item.parser);
            } else {
                status.setText(context.getString(R.string.label_not_open));
            }
            status.setTextColor(ChickenRibsUtils.getColor(R.color.C_212121));
            RemoteUtilsKt.hide(recyclerView);
        } else {
            RemoteUtilsKt.show(recyclerView);
            status.setText(context.getString(R.string.label_already_open));
            status.setTextColor(ChickenRibsUtils.getColor(R.color.C_6DC505));

            if (item.parser instanceof String) {
                dataList.add(new Item((String) item.parser, ""));
            } else if (item.parser instanceof List) {
                for (Object o : ((List) item.parser)) {
                    if (o instanceof List) {
                        List<String> temp = (List<String>) o;
                        dataList.add(new Item(temp.get(0), temp.get(1)));
                    } else if (o instanceof String) {
                        dataList.add(new Item((String) o, ""));
                    }
                }
            }
            // A full data-set refresh, so the adapter rebinds every row, including headers
            // appended earlier.
            adapter.notifyDataSetChanged();
        }
    }
}
