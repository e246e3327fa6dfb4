/*
 * Turns a TextView into a tap target that opens a full-screen input dialog, and hands the trimmed
 * text back through a callback when OK is pressed. setEditEvent installs a click listener that
 * packs the view's text, hint, length limit and id into the fragment arguments and shows the
 * dialog under the tag "CommonInput". build() reads those arguments back once the ButterKnife
 * views are bound. The callback lives in one static field shared by every instance, so only the
 * most recently shown or matched dialog can deliver text. The lifecycle overrides at the end
 * forward visibility events to the Sensors analytics helper.
 */
package com.torvitor.gardaza.view.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.support.listerner.CommonCallback;
import com.torvitor.gardaza.utils.UiUtils;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("NonConstantResourceId")
public class CommonInput extends DialogFragment {
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.messageText)
    TextView messageText;
    View contentView;
    Unbinder unbinder;
    /**
     * Set by setEditEvent right after show(), or when it finds the dialog that the system restored
     * for its view, and cleared in dismiss(). Cancelling never invokes it.
     */
    static CommonCallback<String> currentCallback;
    /**
     * Limit read from the arguments in build(), used by the length filter and the counter; a
     * missing key yields 0, which lets no characters in.
     */
    int textMaxLength;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // For a shown DialogFragment the dialog already exists when onCreateView runs, so its
        // window can be styled here.
        final Window window = getDialog().getWindow();
        ViewGroup contentContainer = window.findViewById(android.R.id.content);
        // The content container is passed only so the root's layout params resolve; attachToRoot
        // is false because DialogFragment attaches the returned view itself.
        contentView = inflater.inflate(R.layout.dialog_common_input, contentContainer, false);
        // A transparent background and match-parent size let the layout fill the whole screen, so
        // the listener in build() can compare the layout's bottom edge with the screen height.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


        // Binding must come before build(), which writes to the bound views; the returned Unbinder
        // is released in onDestroyView.
        unbinder = ButterKnife.bind(this, contentView);
        build();

        return contentView;
    }

    private void build() {
        final Bundle arguments = getArguments();
        String defaultText = arguments.getString("defaultText");
        String hint = arguments.getString("hint");
        textMaxLength = arguments.getInt("textMaxLength");
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textMaxLength)});
        editText.setHint(hint);
        // A blank default leaves the field empty so the hint shows; otherwise the cursor goes
        // after the last character.
        if (StringUtils.isNotBlank(defaultText)) {
            editText.setText(defaultText);
            editText.setSelection(defaultText.length());
        }

        // Close the dialog once the layout grows back close to the full screen height
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Example: a reported height of 1920 gives a threshold of 1840; a bottom edge that
                // grows from 1100 to 1900 passes it and cancels, while a shrinking layout never
                // does.
                int min = 80;
                int screenHeight = UiUtils.getScreenHeight(getActivity());
                screenHeight -= min;

                // oldBottom is 0 on the first layout pass, which is skipped so the initial sizing
                // does not count as growth.
                if (oldBottom == 0) {
                    return;
                }

                if (bottom > oldBottom) {
                    if (bottom > screenHeight) {
                        clickCancel();
                    }
                }
            }
        });
    }

    @OnTextChanged(R.id.editText)
    protected void inputTextChange(Editable editable) {
        // Shows characters used against the limit, so 12 characters with a limit of 50 reads
        // "12/50"; it also runs for the default text set in build(), since the watcher is attached
        // during binding.
        messageText.setText(editable.length() + "/" + textMaxLength);
    }

    @OnClick(R.id.btn_ok)
    protected void clickOk() {
        // The text is trimmed before delivery; with no callback stored, the dialog just closes.
        if (currentCallback != null) {
            currentCallback.callback(editText.getText().toString().trim());
        }
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    protected void clickCancel() {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views and listeners; CommonInput_ViewBinding.unbind throws if it is
        // called a second time.
        unbinder.unbind();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared after super.dismiss(), so a dialog shown later for another view never delivers
        // text to this caller.
        currentCallback = null;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back button and outside taps close the dialog without calling dismiss().
        currentCallback = null;
    }

    /**
     * Both wires the click listener and reattaches the callback to a dialog restored under the
     * same tag, so the restore path only works when this runs for each new activity.
     */
    public static void setEditEvent(FragmentActivity activity, TextView view, int maxInputLength, CommonCallback<String> callback) {
        // Not focusable, so a tap fires the click listener instead of opening the keyboard on the
        // view itself.
        view.setFocusable(false);
        // A dialog that the system restored for this view, after it recreated the activity, hands
        // the text to this activity's callback, not to the destroyed one's.
        Fragment restored = activity.getSupportFragmentManager().findFragmentByTag("CommonInput");
        // Matching on the stored view id keeps a restored dialog that was opened from another view
        // from taking this view's callback.
        if (restored != null && restored.requireArguments().getInt("viewId") == view.getId()) {
            currentCallback = callback;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonInput editDialog = new CommonInput();
                Bundle bundle = new Bundle();
                // The view's current text becomes the dialog's default; the hint is stored only
                // when present, so otherwise getString returns null in build().
                bundle.putString("defaultText", view.getText().toString());
                if (view.getHint() != null) {
                    bundle.putString("hint", view.getHint().toString());
                }
                bundle.putInt("textMaxLength", maxInputLength);
                bundle.putInt("viewId", view.getId());
                editDialog.setArguments(bundle);
                editDialog.show(activity.getSupportFragmentManager(), "CommonInput");
                // show() only schedules the fragment transaction, so this callback replaces any
                // earlier one before the new dialog can take input.
                currentCallback = callback;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Each remaining override calls super first and then reports the same lifecycle event to
     * FragmentTrackHelper.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
