/*
 * Shows a screen where the signed-in patient picks diseases from groups of tags, saves the picks
 * to the server, and then either closes or moves on to a second step. build loads the disease
 * groups first, then the user's detail, and only then refreshes the list. The detail decides both
 * the button label and whether finishing opens UserDistributaryFragment2. Selections live in one
 * shared list that every tag row reads when it is bound and writes when a tag is clicked.
 */
package com.torvitor.gardaza.component.distributary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.flowlayout.FlowLayout;
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.support.listerner.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class UserDistributaryFragment1 extends BaseSupportFragment {

    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.jump)
    TextView jump;
    @BindView(R.id.disease_rv)
    RecyclerView diseaseTagRecycleView;
    @BindView(R.id.button)
    Button button;

    private List<List<String>> diseaseList = new ArrayList<>();
    private List<String> selectdLiseaseList = new ArrayList<>();
    PatientDetail detail;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_distributary_1;
    }

    @Override
    protected void build() {
        // Marks the screen as seen for this user before any request, so the mark is kept even if
        // loading fails.
        SpTools.saveProp("KEY_USER_DISTRIBUTARY_READ" + userId, true);
        diseaseTagRecycleView.setLayoutManager(new LinearLayoutManager(context));
        diseaseTagRecycleView.addItemDecoration(new RecycleViewDivider(context));
        // The adapter is set before any data arrives and reports zero rows until diseaseList is
        // replaced.
        diseaseTagRecycleView.setAdapter(adapter);

        ant.run(apiService.getDiseaseGroupList(new ParamMap().addParam("dc_typeid", 699)),
                new Callback<List<List<String>>>() {
                    @Override
                    public void onSuccess(List<List<String>> s) {
                        // Only replaces the list reference; rows appear after the detail load
                        // below calls showUserInfo, which notifies the adapter.
                        diseaseList = s;
                        UserUtils.loadUserDetail(context, new ResultCallback<PatientDetail>() {
                            @Override
                            public void call(PatientDetail patientDetail) {
                                detail = patientDetail;
                                showUserInfo(detail);
                            }
                        });
                    }
                }
        );

    }

    private void showUserInfo(PatientDetail patientDetail) {
        // A nonzero user_real_id or a non-null operation_status switches the label. The negation
        // of this test picks the route in clickButton and clickJump.
        if (patientDetail.user_real_id != 0 || patientDetail.operation_status != null) {
            button.setText("\u5b8c\u6210");
        }
        // No image URL is passed, so only the default mipmap is shown.
        ImageUtils.displayRound(image, null, R.mipmap.icon_default_doctor);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.button)
    public void clickButton() {
        // With nothing picked, the save is refused with a hint and no request is sent.
        if (selectdLiseaseList.isEmpty()) {
            showToast("\u8bf7\u9009\u62e9\u75be\u75c5\u6216\u70b9\u51fb\u53f3\u4e0a\u89d2\u8df3\u8fc7");
            return;
        }

        ApiService apiService= RetrofitTools.createApi(ApiService.class);

        ParamMap paramMap = newParam();
        paramMap.addParam("patient_id", userId);
        // The whole selection is sent as one JSON string. The same string is cached on success.
        final String diseaseJson = JsonTools.toString(selectdLiseaseList);
        paramMap.addParam("patient_disease", diseaseJson);
        ant.run(apiService.setPatientDetail(paramMap), new Callback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // The locally cached detail is updated only once the server accepts the save.
                PatientDetail patientDetail = UserUtils.getUserDetail();
                patientDetail.patient_disease = diseaseJson;
                UserUtils.putUserDetail(patientDetail);
                // Both branches finish this screen. Only a patient with a null operation_status
                // and a user_real_id of 0 is first sent on to the second step.
                if (detail.operation_status == null && detail.user_real_id == 0) {
                    ComponentUtils.openFragmentOnLogin(context, UserDistributaryFragment2.class);
                    finishActivity();
                } else {
                    finishActivity();
                }
            }
        });
        // Send the bypass flag for this patient to the server
        Ant.fly(context, apiService.setPatientDetail(new ParamMap().addParam("bypass", 1).addParam("patient_id", userId)), new Callback<Object>() {
            @Override
            public void onSuccess(Object o) {
            }
        });

    }

    @OnClick(R.id.jump)
    public void clickJump() {
        // Tapping skip before the detail has loaded only closes the screen.
        if (detail == null) {
            finishActivity();
            return;
        }
        // Same routing as after a successful save in clickButton.
        if (detail.operation_status == null && detail.user_real_id == 0) {
            ComponentUtils.openFragmentOnLogin(context, UserDistributaryFragment2.class);
            finishActivity();
        } else {
            finishActivity();
        }
    }

    /**
     * Each row is one disease group shown as a wrap-around set of tags, and every row shares
     * selectdLiseaseList.
     */
    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_user_distributary_1, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TagFlowLayout tagFlowLayout = (TagFlowLayout) holder.get(R.id.disease);
            List<String> tagList = diseaseList.get(position);
            tagFlowLayout.setAdapter(new StringTagAdapter(tagList, true));

            // Rebuilds the checked state from the shared list on every bind. A picked name that is
            // not in this group maps to -1 through indexOf, so picks ["A","X"] against group
            // ["A","B"] give {-1, 0}. The TreeSet drops duplicate indexes.
            Set<Integer> selectedSet = new TreeSet<>();
            for (String s : selectdLiseaseList) {
                selectedSet.add(tagList.indexOf(s));
            }
            tagFlowLayout.getAdapter().setSelectedList(selectedSet);

            // Hides the separator under the last row only.
            if (position == diseaseList.size() - 1) {
                holder.get(R.id.separated_cl).setVisibility(View.GONE);
            } else {
                holder.get(R.id.separated_cl).setVisibility(View.VISIBLE);
            }


            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    String disease = tagList.get(position);
                    // Toggles by value, so a name that appears in two groups is picked or cleared
                    // in both.
                    if (selectdLiseaseList.contains(disease)) {
                        selectdLiseaseList.remove(disease);
                    } else {
                        selectdLiseaseList.add(disease);
                    }

                    // Rebinds every row so each group recomputes its checked tags from the updated
                    // list.
                    notifyDataSetChanged();
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until the disease group request succeeds.
            return diseaseList.size();
        }
    };
}
