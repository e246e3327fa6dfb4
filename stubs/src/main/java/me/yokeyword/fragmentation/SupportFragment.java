// Stand-in for fragmentation's SupportFragment (me.yokeyword.fragmentation): starts the next screen over itself in the
// same container (kept on the back stack), pops back, and hands a result back to the screen that asked for it.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment implements ISupportFragment {
    private SupportFragment requester;
    private int requestCode;
    private int resultCode = Activity.RESULT_CANCELED;
    private Bundle resultData;

    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void start(ISupportFragment to) {
        FragmentManager fm = getParentFragmentManager();
        Fragment f = (Fragment) to;
        fm.beginTransaction().hide(this).add(getId(), f, f.getClass().getName()).addToBackStack(null).commitAllowingStateLoss();
    }

    public void startForResult(ISupportFragment to, int requestCode) {
        if (to instanceof SupportFragment) {
            ((SupportFragment) to).requester = this;
            ((SupportFragment) to).requestCode = requestCode;
        }
        start(to);
    }

    /** Closes this screen and starts the given one in its place. */
    public void startWithPop(ISupportFragment to) {
        FragmentManager fm = getParentFragmentManager();
        Fragment f = (Fragment) to;
        int containerId = getId();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            Fragment previous = (Fragment) SupportActivity.topFragment(fm);
            if (previous != null) {
                fm.beginTransaction().hide(previous).add(containerId, f, f.getClass().getName()).addToBackStack(null).commitAllowingStateLoss();
                return;
            }
        }
        fm.beginTransaction().remove(this).add(containerId, f, f.getClass().getName()).commitAllowingStateLoss();
    }

    /** Goes back to the previous screen; on the first screen it closes the activity. */
    public void pop() {
        FragmentManager fm = getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    public void hideSoftInput() {
        View view = getView();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requester != null && isRemoving()) {
            SupportFragment to = requester;
            requester = null;
            to.onFragmentResult(requestCode, resultCode, resultData);
        }
    }
}
