package com.torvitor.gardaza.component.im;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only chat history with one account, limited to the messages sent between start and end
 * (epoch milliseconds, both inclusive). Opened from the inquiry order detail to show that
 * inquiry's conversation. Rows use the view holders registered with NimUIKit.
 */
public class MessageDisplayFragment extends BaseSupportFragment {
    public static final String P_ACCOUNT = "account";
    public static final String P_START_TIME = "start_time";
    public static final String P_END_TIME = "end_time";

    public static void start(Context context, String account, long startTime, long endTime) {
        Bundle bundle = new Bundle();
        bundle.putString(P_ACCOUNT, account);
        bundle.putLong(P_START_TIME, startTime);
        bundle.putLong(P_END_TIME, endTime);
        ComponentUtils.openFragmentOnLogin(context, bundle, MessageDisplayFragment.class);
    }

    private final Adapter adapter = new Adapter();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_display;
    }

    @Override
    protected void build() {
        setTitle("聊天记录");
        Bundle args = getArguments();
        String account = args.getString(P_ACCOUNT);
        long start = args.getLong(P_START_TIME);
        long end = args.getLong(P_END_TIME);
        List<IMMessage> all = NIMClient.getService(MsgService.class).queryMessageListBySession(account, SessionTypeEnum.P2P);
        for (IMMessage message : all) {
            if (message.getTime() >= start && message.getTime() <= end) {
                adapter.getData().add(message);
            }
        }
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        UiUtils.show(contentView.findViewById(R.id.mNothingTv), adapter.getData().isEmpty());
    }

    /** One row per message, made by the holder registered for its attachment, or a text row. */
    private static class Adapter extends BaseMultiItemFetchLoadAdapter<IMMessage, Adapter.Row> {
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
            IMMessage message = data.get(position);
            Class<? extends MsgViewHolderBase> type = message.getMsgType() == MsgTypeEnum.text
                    ? null : NimUIKit.getViewHolder(message.getAttachment());
            if (type == null) {
                type = MsgViewHolderText.class;
            }
            int index = types.indexOf(type);
            if (index < 0) {
                types.add(type);
                index = types.size() - 1;
            }
            return index;
        }

        @NonNull
        @Override
        public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MsgViewHolderBase holder;
            try {
                holder = types.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return new Row(holder, holder.create(parent));
        }

        @Override
        public void onBindViewHolder(@NonNull Row row, int position) {
            row.holder.bind(data.get(position));
        }
    }
}
