// Stand-in for fragmentation's ISupportFragment (me.yokeyword.fragmentation): a screen fragment that handles back and results.
package me.yokeyword.fragmentation;

import android.os.Bundle;

public interface ISupportFragment {
    boolean onBackPressedSupport();

    void onFragmentResult(int requestCode, int resultCode, Bundle data);
}
