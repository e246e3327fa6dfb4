/*
 * Single-row section with three image entries; each one opens a feature screen behind a login
 * check. onBindViewHolder attaches one click listener per image. Each listener opens a fragment or
 * an activity through ComponentUtils with the stored context, then reports the click to Sensors
 * Data auto-tracking. No data is bound, so the row's content comes entirely from the
 * item_health_manage layout.
 */
package com.torvitor.gardaza.component.home.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.diagnosis.DiagnosisDiarySupportFragment;
import com.torvitor.gardaza.component.diagnosis.DiagnosisMainActivity;
import com.torvitor.gardaza.component.followup.FollowupRecordActivity;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class HealthManageAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private LayoutHelper mHelper;

    public HealthManageAdapter(Context context, LayoutHelper layoutHelper) {
        this.mContext = context;
        this.mHelper = layoutHelper;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return mHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_health_manage, parent, false);
        return new RecyclerViewItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
        RecyclerViewItemHolder recyclerViewItemHolder = (RecyclerViewItemHolder) holder;
        // Listeners are set on every bind, and they capture only mContext, so rebinding a recycled
        // holder replaces them with the same behaviour.
        recyclerViewItemHolder.dieaseDiaryImg.setOnClickListener(view -> {
            //病情日记
            ComponentUtils.openFragmentOnLogin(mContext, DiagnosisDiarySupportFragment.class);
            // Passing the clicked view lets auto-tracking record which of the three images was
            // tapped.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        recyclerViewItemHolder.visitPlanImg.setOnClickListener(view -> {
            //就诊提醒
            ComponentUtils.openActivityOnLogin(mContext, FollowupRecordActivity.class);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        recyclerViewItemHolder.selfEvaluateImg.setOnClickListener(view -> {
            //自测诊断
            ComponentUtils.openActivityOnLogin(mContext, DiagnosisMainActivity.class);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    public int getItemCount() {
        // The count is fixed at one row, because this section has no backing data.
        return 1;
    }


    private class RecyclerViewItemHolder extends RecyclerView.ViewHolder {
        ImageView visitPlanImg, dieaseDiaryImg, selfEvaluateImg;

        RecyclerViewItemHolder(View view) {
            super(view);
            this.dieaseDiaryImg = (ImageView) view.findViewById(R.id.health_diease_diary);
            this.visitPlanImg = (ImageView) view.findViewById(R.id.health_visit_plan);
            this.selfEvaluateImg = (ImageView) view.findViewById(R.id.health_self_evaluate);
        }
    }
}
