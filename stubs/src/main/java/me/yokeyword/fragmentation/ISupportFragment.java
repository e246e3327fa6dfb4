// Stand-in for fragmentation's ISupportFragment (me.yokeyword.fragmentation): a screen fragment that handles back and results.
package me.yokeyword.fragmentation;

import android.os.Bundle;

public interface ISupportFragment {
    /** Result codes of setFragmentResult, the same values as Activity's. */
    int RESULT_CANCELED = 0;
    int RESULT_OK = -1;

    boolean onBackPressedSupport();

    void onFragmentResult(int requestCode, int resultCode, Bundle data);
}
