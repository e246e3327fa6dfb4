package com.torvitor.gardaza.component.inquiry.order;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseRecyclerViewActivity;
import com.torvitor.gardaza.component.inquiry.InquiryMessageActivity;
import com.torvitor.gardaza.component.inquiry.model.InquiryCurrentListBean;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.ImUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Iterator;
import java.util.List;

/**
 * Lists the current patient's ongoing inquiries. Each row shows the latest IM message and the
 * unread count for that doctor.
 */
public class InquiryCurrentListActivity extends BaseRecyclerViewActivity<InquiryCurrentListBean> {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Filled asynchronously by the IM query. It is null until the first successful result, and
     * rows show no message info until then.
     */
    List<RecentContact> recentContactList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected void build() {
        setTitle("问诊列表");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecycleViewDivider(context));
        recyclerView.setAdapter(adapter);
        // Pull to refresh reruns both the IM query and the server request. finishRefresh is called
        // from the server callback's onComplete.
        refreshLayout.setOnRefreshListener(layout -> loadData());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means the rows reflect messages handled while another screen
        // was in front.
        loadData();
    }

    private void loadData() {

        // The IM query and the server request run independently. When the IM result arrives, the
        // rows already shown are rebound. A failed or null IM result keeps the previous list.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(
                new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable e) {
                        if (code == ResponseCode.RES_SUCCESS && recents != null) {
                            recentContactList = recents;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

        ParamMap paramMap = newParam().addParam("patient_id", UserUtils.getUserId());
        ant.run(apiService.getOnGoingList(paramMap), new Callback<List<InquiryCurrentListBean>>() {
            @Override
            public void onSuccess(List<InquiryCurrentListBean> data) {
                // Iterator.remove drops entries in place; removing through the list inside a
                // for-each loop would throw ConcurrentModificationException. The medicine doctor's
                // inquiry is never listed here.
                Iterator<InquiryCurrentListBean> iter = data.iterator();
                while (iter.hasNext()) {
                    InquiryCurrentListBean bean = iter.next();
                    if (bean.doctor_id == RemoteSettingUtils.getMedicineDoctorID()) {
                        iter.remove();
                    }
                }

                setDataList(data);
            }

            @Override
            public void onComplete() {
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    protected int getAdapterLayout() {
        return R.layout.item_inquiry_current_list;
    }

    @Override
    protected void buildAdapterView(ViewHolder holder, InquiryCurrentListBean data, int position) {
        ImageUtils.displayRound(holder.get(R.id.doctor_icon), data.doctor_face_url, R.mipmap.icon_default_doctor);
        holder.setText(R.id.doctor_name, data.doctor_name);
        // The same suffixed id is used both to match recent contacts and to open the chat session.
        String contactId = ImUtils.setDebugSuffix(String.valueOf(data.doctor_id));
        setMessageInfo(holder, contactId);
        holder.itemView.setOnClickListener(v -> {
            InquiryMessageActivity.startSession(context, contactId);
        });
    }

    private void setMessageInfo(ViewHolder holder, String contactId) {
        TextView messageCount = holder.get(R.id.messageCount);
        // With no recent contacts at all, the count is hidden and the date and preview are
        // cleared.
        if (recentContactList == null || recentContactList.isEmpty()) {
            UiUtils.hide(messageCount);
            holder.setText(R.id.tvDate, "");
            holder.setText(R.id.content, "");
            return;
        }

        // Only the first recent contact whose id equals contactId is used.
        for (RecentContact bean : recentContactList) {
            if (!bean.getContactId().equals(contactId)) continue;
            holder.setText(R.id.tvDate, TimeUtil.getTimeShowString(bean.getTime(), true));
            holder.setText(R.id.content, descOfMsg(bean));

            if (bean.getUnreadCount() == 0) {
                UiUtils.hide(messageCount);
            } else {
                holder.setText(R.id.messageCount, String.valueOf(bean.getUnreadCount()));
                UiUtils.show(messageCount);
            }
            break;
        }
    }

    /**
     * Builds the one-line preview for a recent contact from its message type. Types not listed
     * here show "...".
     */
    String descOfMsg(RecentContact recent) {
        if (recent.getMsgType() == MsgTypeEnum.text) {
            return recent.getContent();
        } else if (recent.getMsgType() == MsgTypeEnum.tip) {
            return NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent);
        } else if (recent.getMsgType() == MsgTypeEnum.avchat) {
            return "[视频通话消息]";
        } else if (recent.getMsgType() == MsgTypeEnum.image) {
            return "[图片]";
        } else if (recent.getMsgType() == MsgTypeEnum.video) {
            return "[视频]";
        } else if (recent.getMsgType() == MsgTypeEnum.audio) {
            return "[语音]";
        } else if (recent.getMsgType() == MsgTypeEnum.custom) {
            // Custom attachments are told apart by the integer "type" in their JSON: 1 is a
            // rating, 2 and 5 a prescription, 3 an inquiry form, and any other number a notice.
            try {
                String jsonStr = recent.getAttachment().toJson(false);
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                if (jsonObject != null) {
                    // A missing or non-Integer type throws here or at the switch, and the catch
                    // turns that into an empty preview.
                    Integer type = (Integer) jsonObject.get("type");
                    switch (type) {
                        case 1:
                            return "[问诊评价]";
                        case 2:
                        case 5:
                            return "[处方单]";
                        case 3:
                            return "[问诊单]";
                        default:
                            return "[通知消息]";
                    }
                }
            } catch (Exception exception) {
            }
            return "";
        } else {
            return "...";
        }
    }

}
