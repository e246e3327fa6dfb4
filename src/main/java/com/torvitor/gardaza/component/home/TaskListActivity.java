package com.torvitor.gardaza.component.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.home.business.TaskBean;
import com.torvitor.gardaza.component.home.business.TaskBusiness;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.network.Callback;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All of the patient's open tasks (the home tab shows only the first). Each row's button does
 * what the home card's does. The list reloads each time the screen comes back.
 */
public class TaskListActivity extends BaseActivity {
    private final List<TaskBean> tasks = new ArrayList<>();
    private TextView emptyView;

    private final RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TaskBean taskBean = tasks.get(position);
            holder.setText(R.id.task_title, taskBean.description);
            holder.setText(R.id.task_date, TaskBusiness.getDateText(taskBean));
            TaskBusiness.setIcon((ImageView) holder.get(R.id.task_icon), taskBean);
            TextView doText = holder.get(R.id.task_do);
            doText.setText(StringUtils.isBlank(taskBean.label) ? "去完成" : taskBean.label);
            TaskBusiness.setButtonEvent(doText, taskBean);
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task_list;
    }

    @Override
    protected void build() {
        setTitle("我的任务");
        emptyView = findViewById(R.id.empty_tv);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecycleViewDivider(context));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ant.run(apiService.getTaskList(userId), new Callback<List<TaskBean>>() {
            @Override
            public void onSuccess(List<TaskBean> data) {
                tasks.clear();
                if (data != null) {
                    tasks.addAll(data);
                }
                adapter.notifyDataSetChanged();
                UiUtils.show(emptyView, tasks.isEmpty());
            }
        });
    }
}
