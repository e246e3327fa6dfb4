/*
 * Runs a full-screen, transparent-backed dialog in which the user edits a single line of text. The
 * text starts as a search string, and a counter beside it tracks the current length. The search
 * string is stored in the fragment arguments and read back in onCreate, so it survives when the
 * system recreates the dialog. The confirm handler first rejects blank text and then text
 * containing emoji, showing a toast for each. Otherwise it hands the raw text to OnOkListener and
 * dismisses. Cancel and the mPopCl layout only dismiss, and every lifecycle override forwards to
 * an analytics tracking helper after calling super.
 */
package com.torvitor.gardaza.component.person.picture;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.utils.UiUtils;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class PopWindowAddNoteDialog extends DialogFragment implements View.OnClickListener {
    private ConstraintLayout mPopCl;
    private EditText mNoteEt;
    private TextView mNumberEt;
    private TextView mConfirmBtn;
    private TextView mCancelBtn;
    private Context mContext;
    private View view;
    /**
     * Set only through setOnOkListener and never stored in the arguments. Confirm clicks do
     * nothing beyond tracking while it is null.
     */
    OnOkListener mOnOkListener;
    /**
     * Filled by the constructor and then overwritten in onCreate from the arguments, so both
     * creation paths end with the same value.
     */
    private String mSearchString;

    /**
     * The system recreates the dialog with this constructor; the search string comes back from the
     * arguments.
     */
    public PopWindowAddNoteDialog() {
    }

    /**
     * searchString pre-fills the input, and its length seeds the counter. It is kept in the
     * arguments, which the system hands back when it recreates the dialog; toasts take the host's
     * context.
     */
    public PopWindowAddNoteDialog(Context context, String searchString) {
        mContext = context;
        mSearchString = searchString;
        Bundle arguments = new Bundle();
        arguments.putString("searchString", searchString);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when no bundle was set. The no-argument
        // constructor therefore depends on the system restoring the bundle written by the
        // two-argument one.
        mSearchString = requireArguments().getString("searchString");
        // Style 0 is the normal dialog style, and the theme drops the action bar.
        setStyle(0, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Fails fast when the fragment has no dialog, because the window setup below dereferences
        // it.
        Objects.requireNonNull(dialog);
        dialog.setCanceledOnTouchOutside(true);

        view = inflater.inflate(R.layout.popwindow_add_note, container, false);
        mNoteEt = view.findViewById(R.id.mNoteEt);
        mConfirmBtn = view.findViewById(R.id.mConfirmBtn);
        mCancelBtn = view.findViewById(R.id.mCancelBtn);
        mNumberEt = view.findViewById(R.id.mNumberEt);
        mPopCl = view.findViewById(R.id.mPopCl);
        Window window = getDialog().getWindow();
        //没有窗口背景
        window.setBackgroundDrawableResource(R.color.transparent);
        //设置边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //设置宽高
        layoutParams.gravity = Gravity.CENTER;
        // With MATCH_PARENT in both directions and a transparent background, the inflated layout
        // supplies everything that is visible.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // Makes the input focusable in touch mode so a tap focuses it.
        mNoteEt.setFocusable(true);
        mNoteEt.setFocusableInTouchMode(true);
        mConfirmBtn.setOnClickListener(this);
        // Empty or null search strings leave the input at its layout default.
        if (!TextUtils.isEmpty(mSearchString)) {
            mNoteEt.setText(mSearchString);
        }
        // mSearchString must be non-null here because its length is read directly. For example,
        // "abc" starts the counter at 3.
        mNumberEt.setText(String.valueOf(mSearchString.length()));
        mNoteEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Counts the UTF-16 chars of the whole current text, spaces included. For example,
                // "a b" shows 3, and a character outside the basic plane counts as 2.
                mNumberEt.setText(String.valueOf(charSequence.length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Cancel only closes the dialog; no listener is called.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });
        // A click on mPopCl itself closes the dialog without a callback, the same as cancel.
        mPopCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });
        return view;
    }

    /**
     * Builds and shows a fresh dialog from this instance's context and search string. The listener
     * is attached right after show(), which only commits a fragment transaction, so it is in place
     * before any click. The new dialog takes the previous mContext, and activity is stored on this
     * instance only afterwards.
     */
    public void show(FragmentActivity activity, OnOkListener onOkListener) {
        final PopWindowAddNoteDialog dialog = new PopWindowAddNoteDialog(mContext, mSearchString);
        mContext = activity;
        dialog.show(activity.getSupportFragmentManager(), "");
        dialog.setOnOkListener(onOkListener);
    }

    public void setOnOkListener(OnOkListener onOkListener) {
        mOnOkListener = onOkListener;
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is validated, and only when a listener exists. Any other click
        // reaches tracking alone.
        int i = view.getId();
        if (i == R.id.mConfirmBtn && mOnOkListener != null) {
            String textInput = mNoteEt.getText().toString();
            // Rejects empty and whitespace-only input. For example, "   " is rejected, while " ab
            // " passes.
            if (TextUtils.isEmpty(textInput) || StringUtils.isBlank(textInput)) {
                // 名称长度为空
                UiUtils.showToast(requireContext(), "请输入名称");
            } else {
                // 名称长度不为空
                if (UiUtils.containsEmoji(mNoteEt.getText().toString())) {
                    UiUtils.showToast(requireContext(), "暂不支持输入表情符号");
                } else {
                    // The text goes to the listener untrimmed, and the dialog closes only after
                    // the callback returns.
                    mOnOkListener.callback(mNoteEt.getText().toString());
                    dismiss();
                }

            }

        }
        // Runs for every click routed here, whether validation passed or not.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Receives the confirmed text exactly as typed, spaces kept.
     */
    public interface OnOkListener {
        void callback(String name);
    }

    /**
     * The lifecycle overrides below each call super first and then report the event to the
     * analytics helper.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Forwards the visibility hint to tracking as well as to the base fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }


}
