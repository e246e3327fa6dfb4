// Stand-in for the NetEase IM UIKit's MessageFragment (com.netease.nim.uikit.business.session.fragment): one chat. It
// shows the stored messages of the session (arguments "account" and "type") under a watermark, adds the messages that
// arrive for it, and sends what is typed; while it is shown, the session counts as read.
package com.netease.nim.uikit.business.session.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.business.session.viewholder.WaterMarkView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment {
    protected String sessionId;
    protected SessionTypeEnum sessionType = SessionTypeEnum.P2P;
    protected InputPanel inputPanel;
    public View noNeedReplyCl;
    private int containerId;
    private WaterMarkView root;
    private RecyclerView list;
    private final MsgAdapter adapter = new MsgAdapter();
    private final Observer<List<IMMessage>> incoming = messages -> {
        for (IMMessage m : messages) if (m.getSessionId().equals(sessionId)) add(m);
    };

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            sessionId = args.getString("account");
            if (args.getSerializable("type") instanceof SessionTypeEnum) sessionType = (SessionTypeEnum) args.getSerializable("type");
        }
        root = new WaterMarkView(requireContext());
        LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);
        list = new RecyclerView(requireContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setStackFromEnd(true);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        column.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView noNeedReply = new TextView(requireContext());
        noNeedReply.setText("无需回复");
        noNeedReply.setVisibility(View.GONE);
        noNeedReplyCl = noNeedReply;
        column.addView(noNeedReplyCl);
        SessionCustomization customization = NimUIKit.getCommonP2PSessionCustomization();
        inputPanel = new InputPanel(requireActivity(), customization == null ? null : customization.actions,
                text -> sendMessage(MessageBuilder.createTextMessage(sessionId, sessionType, text)));
        column.addView(inputPanel.getView());
        root.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter.getData().clear();
        adapter.getData().addAll(NIMClient.getService(MsgService.class).queryMessageListBySession(sessionId, sessionType));
        adapter.notifyDataSetChanged();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, true);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, sessionType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, false);
    }

    public boolean sendMessage(IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                add(message);
            }

            @Override
            public void onFailed(int code) {
                if (getContext() != null) Toast.makeText(getContext(), "发送失败 " + code, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                onFailed(-1);
            }
        });
        return true;
    }

    public void setWaterMarkText(String text) {
        root.setParams(text);
    }

    public void hideInput() {
        inputPanel.hideAll();
    }

    private void add(IMMessage message) {
        adapter.getData().add(message);
        adapter.notifyItemInserted(adapter.getData().size() - 1);
        if (list != null) list.scrollToPosition(adapter.getData().size() - 1);
    }

    /** Rows made by the holder registered for each attachment type, or by the text row. */
    private static class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, MsgAdapter.Row> {
        private final List<Class<? extends MsgViewHolderBase>> types = new ArrayList<>();

        static class Row extends RecyclerView.ViewHolder {
            final MsgViewHolderBase holder;

            Row(MsgViewHolderBase holder, View view) {
                super(view);
                this.holder = holder;
            }
        }

        @Override
        public int getItemViewType(int position) {
            IMMessage m = data.get(position);
            Class<? extends MsgViewHolderBase> type = m.getMsgType() == MsgTypeEnum.custom || m.getMsgType() == MsgTypeEnum.avchat
                    ? NimUIKit.getViewHolder(m.getAttachment()) : null;
            if (type == null) type = MsgViewHolderText.class;
            int index = types.indexOf(type);
            if (index < 0) {
                types.add(type);
                index = types.size() - 1;
            }
            return index;
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            MsgViewHolderBase holder;
            try {
                holder = types.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make " + types.get(viewType), e);
            }
            return new Row(holder, holder.create(parent));
        }

        @Override
        public void onBindViewHolder(Row row, int position) {
            row.holder.bind(data.get(position));
        }
    }
}
