// Stand-in for the NetEase IM UIKit's RecentContactsFragment (com.netease.nim.uikit.business.recent): the list of
// conversations, newest first, with name, last-message preview, time and unread count; it follows the IM's recent
// contacts, shows an empty hint when there are none, and tells the callback of taps and of the unread total.
package com.netease.nim.uikit.business.recent;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsFragment extends Fragment {
    protected RecentContactsCallback callback;
    protected TextView emptyHint;
    protected ImageView emptyImg;
    private View emptyBg;
    private final List<RecentContact> items = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private final Observer<List<RecentContact>> observer = this::load;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        root.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout empty = new LinearLayout(requireContext());
        empty.setOrientation(LinearLayout.VERTICAL);
        empty.setGravity(Gravity.CENTER);
        emptyImg = new ImageView(requireContext());
        emptyHint = new TextView(requireContext());
        emptyHint.setText("暂无会话");
        emptyHint.setTextColor(0xFF999999);
        empty.addView(emptyImg);
        empty.addView(emptyHint);
        emptyBg = empty;
        root.addView(empty, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initCallBack();
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(observer, true);
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                if (result != null) load(result);
                if (callback != null) callback.onRecentContactsLoaded();
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(observer, false);
    }

    protected void initCallBack() {
    }

    protected void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        if (emptyBg != null) emptyBg.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void load(List<RecentContact> recents) {
        items.clear();
        items.addAll(recents);
        notifyDataSetChanged();
        int unread = 0;
        for (RecentContact r : items) unread += r.getUnreadCount();
        if (callback != null) callback.onUnreadCountChange(unread);
    }

    private String digest(RecentContact recent) {
        String digest = null;
        if (callback != null && recent.getMsgType() == MsgTypeEnum.tip) digest = callback.getDigestOfTipMsg(recent);
        else if (callback != null && recent.getAttachment() != null) digest = callback.getDigestOfAttachment(recent, recent.getAttachment());
        return digest != null ? digest : NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent);
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.Row> {
        class Row extends RecyclerView.ViewHolder {
            final TextView name = new TextView(requireContext()), content = new TextView(requireContext());
            final TextView time = new TextView(requireContext()), unread = new TextView(requireContext());

            Row(LinearLayout view) {
                super(view);
                LinearLayout text = new LinearLayout(view.getContext());
                text.setOrientation(LinearLayout.VERTICAL);
                name.setTextSize(16);
                name.setTextColor(0xFF333333);
                content.setTextColor(0xFF888888);
                content.setSingleLine(true);
                text.addView(name);
                text.addView(content);
                view.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                LinearLayout side = new LinearLayout(view.getContext());
                side.setOrientation(LinearLayout.VERTICAL);
                side.setGravity(Gravity.END);
                time.setTextSize(12);
                time.setTextColor(0xFF999999);
                unread.setTextColor(0xFFFFFFFF);
                unread.setBackgroundColor(0xFFE53935);
                unread.setGravity(Gravity.CENTER);
                side.addView(time);
                side.addView(unread);
                view.addView(side);
            }
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout view = new LinearLayout(parent.getContext());
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new Row(view);
        }

        @Override
        public void onBindViewHolder(Row row, int position) {
            RecentContact recent = items.get(position);
            row.name.setText(UserInfoHelper.getUserDisplayName(recent.getContactId()));
            row.content.setText(digest(recent));
            row.time.setText(TimeUtil.getTimeShowString(recent.getTime(), true));
            row.unread.setText(String.valueOf(recent.getUnreadCount()));
            row.unread.setVisibility(recent.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            row.itemView.setOnClickListener(v -> {
                if (callback != null) callback.onItemClick(recent);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
