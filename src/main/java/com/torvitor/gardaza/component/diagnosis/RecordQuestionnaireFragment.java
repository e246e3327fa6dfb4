/*
 * Shows the current user's questionnaire answer records in a pull-to-refresh list that pages in
 * more on demand. build creates dataList, sets up the RecyclerView and both refresh listeners,
 * then loads the first page. Pull-to-refresh calls loadData(false), which replaces dataList.
 * Load-more calls loadData(true), which appends the page after the one keyed by lastLoaded. The
 * adapter reads dataList directly and picks each row's title, score text and score colour from the
 * record's module. A tap opens a detail screen.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.DiagnosisDescriptionUtils;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseFragment;
import com.torvitor.gardaza.component.diagnosis.business.AnswerListBean;
import com.torvitor.gardaza.constant.CommonConst;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class RecordQuestionnaireFragment extends BaseFragment {

  /**
   * Rows shown in the list, in server order, with module 211 records left out; written by loadData
   * and read by the adapter.
   */
  private List<AnswerListBean> dataList;

  /**
   * Last record returned by the server, listed or not. Its create date keys the next page.
   */
  private AnswerListBean lastLoaded;

  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;
  @BindView(R.id.emptyText)
  TextView emptyText;
  @BindView(R.id.refreshLayout)
  SmartRefreshLayout refreshLayout;
  /**
   * Modules above 211 use the record's own scale name, degree and total score. Lower modules use a
   * constant title table and a degree computed from module and score.
   */
  RecyclerView.Adapter<ViewHolder> answerListAdapter = new RecyclerView.Adapter<ViewHolder>() {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = layoutInflater.inflate(R.layout.item_answer_list, parent, false);
      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int p) {
      final TextView tv_topic = (TextView) holder.get(R.id.tv_topic);
      TextView tv_answer = (TextView) holder.get(R.id.tv_answer);
      final TextView tv_score = (TextView) holder.get(R.id.tv_score);

      AnswerListBean answerListBean;
      answerListBean = dataList.get(p);
      tv_answer.setText(DateFormatUtils.formatDateWithoutSecond(answerListBean.getCreate_date()));
      if (answerListBean.getModule() > 211) {
        tv_topic.setText(dataList.get(p).getScale_name());
      } else {
        tv_topic.setText(CommonConst.SELF_DIAGNOSIS_TITLE.get(answerListBean.getModule()));
      }
      int degree;
      if (answerListBean.getModule() > 211) {

        // A score shows only when total_score is positive and the module is not 260 or 261. Module
        // 235 appends the raw float, so 12.0 shows as "12.0分". Other modules pass the score
        // through UiUtils.changeFloatInt2String first.
        if (answerListBean.getTotal_score() > 0 && answerListBean.getModule() != 260 && answerListBean.getModule() != 261) {
          if (answerListBean.getModule() == 235) {
            tv_score.setText(answerListBean.getScore() + "分");
          } else {
            tv_score.setText(UiUtils.changeFloatInt2String(answerListBean.getScore()) + "分");
          }
        } else {
          tv_score.setText("");
        }
        // Above 211 the degree comes from the server; below it is derived from module and score.
        degree = answerListBean.getDegree();
      } else {
        // Module 204 never shows a score, whatever its value.
        if (answerListBean.getModule() == 204) {
          tv_score.setText("");
        } else {
          tv_score.setText(UiUtils.changeFloatInt2String(answerListBean.getScore()) + "分");
        }
        degree = DiagnosisDescriptionUtils.getDegree(answerListBean.getModule(), answerListBean.getScore());
      }
      // Degrees 1 to 4 map to four colours. Zero, negatives and anything above 4 fall back to
      // C_3072F6; for example, degree 5 gets the fallback.
      if (degree > 0 && degree <= 4) {
        if (degree == 1) {
          tv_score.setTextColor(getResources().getColor(R.color.C_39CEAE));
        } else if (degree == 2) {
          tv_score.setTextColor(getResources().getColor(R.color.C_FDBE3E));
        } else if (degree == 3) {
          tv_score.setTextColor(getResources().getColor(R.color.C_FF8201));
        } else if (degree == 4) {
          tv_score.setTextColor(getResources().getColor(R.color.C_FE7074));
        }
      } else {
        tv_score.setTextColor(getResources().getColor(R.color.C_3072F6));
      }

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Modules above 211 open AssesResultDetailActivity with only the module and id as
          // extras. Lower modules hand the whole record to QuestionnaireRecordDetailActivity.
          if (answerListBean.getModule() > 211) {
            Intent intent = new Intent(context, AssesResultDetailActivity.class);
            intent.putExtra("module", answerListBean.getModule());
            intent.putExtra("id", answerListBean.getId());
            context.startActivity(intent);
          } else {
            QuestionnaireRecordDetailActivity.startActivity(context, answerListBean);
          }
          // Reports the click to the SensorsData auto-track helper after navigation has been
          // started.
          SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
      });
    }

    @Override
    public int getItemCount() {
      return dataList.size();
    }
  };

  @Override
  protected int getLayoutId() {
    return R.layout.activity_recyclerview;
  }

  @Override
  protected void build() {
    dataList = new ArrayList<>();

    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.addItemDecoration(new RecycleViewDivider(context));
    recyclerView.setAdapter(answerListAdapter);
    recyclerView.setNestedScrollingEnabled(false);

    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshLayout) {
        loadData(false);
      }
    });

    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(RefreshLayout refreshLayout) {
        loadData(true);
      }
    });

    UserUtils.getUserDetail();

    // The first page loads as soon as the view is built, with no pull gesture needed.
    loadData(false);
  }


  /**
   * isMore appends the next page and false replaces the list. The next page is keyed by the create
   * date of the last returned record, not by a page number.
   */
  private void loadData(boolean isMore) {
    // Each request asks for 10 records created by the current userId.
    ParamMap paramMap = newParam().addParam("size", 10).addParam("createuserid", userId);
    AnswerListBean last = lastLoaded;
    // With nothing returned yet, a load-more requests the first page.
    if (isMore && last != null) {
      paramMap.addParam("createdate", last.getCreate_date());
    }
    ant.run(apiService.getAnswerList(paramMap), new Callback<List<AnswerListBean>>() {

      @Override
      public void onSuccess(List<AnswerListBean> answerListBeans) {
        // An empty load-more page leaves dataList and lastLoaded unchanged and only shows the
        // no-more-data toast.
        if (isMore) {
          if (answerListBeans.isEmpty()) {
            showToast(R.string.no_data_more);
          } else {
            // The cursor is taken from the page before filtering, so a trailing module-211 record
            // still moves it forward. Without this, the next request would fetch that record's
            // page again.
            lastLoaded = ChickenRibsUtils.getLast(answerListBeans);
            for (int i = 0; i < answerListBeans.size(); i++) {
              // records of module 211 are not listed
              if (answerListBeans.get(i).getModule() != 211)
                dataList.add(answerListBeans.get(i));
            }
            answerListAdapter.notifyDataSetChanged();
          }
          // The load-more spinner is stopped whether or not the page had records.
          refreshLayout.finishLoadMore();
        } else {
          // A refresh replaces the whole list and resets the paging cursor from this response
          // alone.
          dataList.clear();
          lastLoaded = ChickenRibsUtils.getLast(answerListBeans);
          for (int i = 0; i < answerListBeans.size(); i++) {
            if (answerListBeans.get(i).getModule() != 211)
              dataList.add(answerListBeans.get(i));
          }
          answerListAdapter.notifyDataSetChanged();
          refreshLayout.finishRefresh();
        }
      }
    });
  }

}
