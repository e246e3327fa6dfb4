package com.torvitor.gardaza.component.myDoctor;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.myDoctor.business.SearchDcotorBean;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.common.HttpResponse;
import com.torvitor.gardaza.support.http.common.ResponseConsumer;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds doctors by name, opened from the QR scanner's search button. A result opens the doctor's
 * page, where the patient can follow the doctor.
 */
public class SearchDoctorActivity extends BaseActivity {

    private final List<SearchDcotorBean> dataList = new ArrayList<>();
    private EditText searchText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_doctor;
    }

    @Override
    protected void build() {
        setTitle("搜索医生");
        searchText = findViewById(R.id.search_text);
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        TextView searchButton = findViewById(R.id.search_button);
        searchButton.setOnClickListener(v -> search());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecycleViewDivider(context));
        recyclerView.setAdapter(adapter);
    }

    private void search() {
        String name = searchText.getText().toString().trim();
        if (StringUtils.isBlank(name)) {
            showToast("请输入医生姓名");
            return;
        }
        UiUtils.hideInputMethod(context, searchText);
        sendRequset(token -> RetrofitTools.createApi(ApiService.class).searchDoctorByName(header(), name),
                new ResponseConsumer<List<SearchDcotorBean>>(context) {
                    @Override
                    protected void consume(HttpResponse<List<SearchDcotorBean>> response) {
                        dataList.clear();
                        if (response.success && response.data != null) {
                            dataList.addAll(response.data);
                        }
                        adapter.notifyDataSetChanged();
                        UiUtils.show(findViewById(R.id.mNothingTv), dataList.isEmpty());
                    }
                });
    }

    private final RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(layoutInflater.inflate(R.layout.item_search_doctor, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            SearchDcotorBean doctor = dataList.get(position);
            holder.setText(R.id.tv_name, doctor.user_name)
                    .setText(R.id.tv_hospital, doctor.hospital_name);
            holder.itemView.setOnClickListener(v ->
                    DoctorInfoNewActivity.startActivity(context, doctor.user_id));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    };
}
