// Stand-in for the NetEase IM UIKit's P2PMessageActivity (com.netease.nim.uikit.business.session.activity): the screen of
// a one-to-one chat with the account in the intent's "account" extra; it puts the subclass's MessageFragment into its
// container and shows the peer's name as title.
package com.netease.nim.uikit.business.session.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;

public abstract class P2PMessageActivity extends AppCompatActivity {
    protected String sessionId;

    protected abstract MessageFragment fragment();

    protected abstract int getContentViewId();

    protected void initToolBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        initToolBar();
        sessionId = getIntent().getStringExtra("account");
        MessageFragment fragment = fragment();
        getSupportFragmentManager().beginTransaction().replace(fragment.getContainerId(), fragment).commit();
        setTitle(UserInfoHelper.getUserDisplayName(sessionId));
    }
}
