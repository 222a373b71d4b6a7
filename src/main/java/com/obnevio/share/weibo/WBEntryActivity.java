/*
 * Launches a Weibo share screen for a ShareInfo. invoke attaches the object as the "shareInfo"
 * extra and starts this activity, skipping the launch when it is null. onCreate reads that extra
 * back and finishes at once if it is absent; otherwise it calls share(). A later intent delivered
 * to the running instance becomes the current intent, and the activity then closes with no
 * transition.
 */
package com.obnevio.share.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.lightnote.R;

import app.log.AppLogger;

@Keep
public class WBEntryActivity extends EvernoteFragmentActivity {

    private ShareInfo mShareInfo;

    protected static final AppLogger LOGGER = AppLogger.forClass(WBEntryActivity.class);

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    private static final String REDIRECT_URL = "https://weibo.notesapp.example/wb/authCallback.action";

    private static final String BUNDLE_KEY_MSG_TYPE = "bundle_key_msg_type";

    @Override
    public boolean isPinLockable() {
        return false;
    }

    public static void invoke(Context context, ShareInfo shareInfo) {
        if (shareInfo == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, WBEntryActivity.class);
        intent.putExtra("shareInfo", shareInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one written in invoke. A missing extra yields null and ends the
        // activity before share() runs.
        mShareInfo = (ShareInfo) getIntent().getSerializableExtra("shareInfo");
        if (mShareInfo == null) {
            finish();
            return;
        }
        share();
    }

    @Keep
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest delivery for any code that reads it
        // while the activity is finishing.
        setIntent(intent);
        finish();
        // no_anim is used for both enter and exit, so the close shows no visible transition.
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    private void share() {
    }
}
