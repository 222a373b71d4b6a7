/*
 * Shows the public nickname of a user on a lockable screen. onCreate takes the user id from the
 * launch intent, or the signed-in account's own id when the extra is absent. It posts that id with
 * the account's auth token to the account's profile service. On a reply it puts the first returned
 * profile's nickname into the title view; on failure it shows an unavailable message there
 * instead. createIntent builds the launch intent that carries the id and an optional source.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.Global;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.Response;
import com.obnevio.lightnote.util.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.callback.ResponseCallback;
import app.network.timeout.ErrorLogger;

/**
 * A user's home page: the public name the user goes by, read from the profile service.
 */
public class HomePageActivity extends LockableActivity {
    /**
     * Key under which createIntent stores the user id and onCreate reads it back.
     */
    static final String EXTRA_USER_ID = "EXTRA_USER_ID";

    public static Intent createIntent(Context context, int userId) {
        return createIntent(context, userId, null);
    }

    /** The page of the user; source tells where it was opened from, for tracking. */
    public static Intent createIntent(Context context, int userId, @Nullable String source) {
        Intent intent = new Intent(context, HomePageActivity.class).putExtra(EXTRA_USER_ID, userId);
        // TextUtils.isEmpty is true for both null and "", so either one leaves the SOURCE extra
        // off.
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("SOURCE", source);
        }
        return intent;
    }

    private TextView name;

    @Override
    protected int getLayoutId() {
        return R.layout.home_page_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = findViewById(R.id.title);
        Account account = Global.accountManager().getAccount();
        // Without the extra, the page shows the signed-in account's own profile.
        int userId = getIntent().getIntExtra(EXTRA_USER_ID, account.getUserId());
        try {
            // For user 42 the body is {"userIds":[42]}, a one-element list.
            JSONObject body = new JSONObject().put("userIds", new JSONArray().put(userId));
            ErrorLogger.getInstance().newRequest()
                    .addHeader("auth", account.info().getAuthToken())
                    .setJsonObject(body)
                    .setUrl(account.info().getServiceUrl() + "/third/profile/public/restful/public-user-profiles")
                    .enqueue(new ResponseCallback() {
                        @Override
                        public void onSuccess(int status, String reply) {
                            Response response = new Gson().fromJson(reply, Response.class);
                            // These checks cover an unparsable or empty reply, a missing data list
                            // and an empty one. Only the first profile is read, since only one id
                            // was asked for.
                            if (response != null && response.getData() != null && !response.getData().isEmpty()) {
                                UserProfile profile = response.getData().get(0);
                                name.setText(profile.getNickname());
                            }
                        }

                        @Override
                        public void onFailure(int status, String error) {
                            name.setText(R.string.home_page_unavailable);
                        }
                    });
        } catch (JSONException e) {
            // put with a literal key and a JSONArray value is not expected to throw, so the
            // checked exception is rethrown as unchecked rather than handled.
            throw new IllegalStateException(e);
        }
    }
}
