/*
 * Explains why storage access is needed, asks for it, and swaps to a success screen once it is
 * granted. A single nested fragment draws both screens, picked by a mode argument. Its button
 * calls back into the activity to request the permission or to finish. Permission results come in
 * two ways: directly, or after a round trip through the system app settings, which is taken when a
 * denial arrives too fast to have come from a dialog. The request timestamp is the only state
 * shared between the request and the result handling. finish reports RESULT_OK only if storage
 * access is held at that moment.
 */
package com.evernote.android.collect.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.AppPrefs;
import com.evernote.android.collect.CollectComponent;
import com.evernote.android.collect.OrderInfo;
import com.evernote.android.collect.gallery.CollectFleFragment;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.util.NotificationsHeaderProvider;
import com.obnevio.lightnote.R;

import java.util.Collections;
import java.util.Objects;

import app.context.ContextUtilsKt;

import navigation.Destination;

import analytics.CollectAnalyticsEvent;

import app.log.AppLogger;

public class ExplainStoragePermissionActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Marks the return from the app-settings screen so onActivityResult can tell it apart from
     * other results, which go to super.
     */
    private static final int REQUEST_CODE_PERMISSION_SETTING = 546;

    private static final String EXTRA_ENTRY_SOURCE = "EXTRA_ENTRY_SOURCE";
    /**
     * Entry source logged when the launching intent carries none.
     */
    private static final String EXTRA_ENTRY_SOURCE_DRAWER_ICON = "drawer_icon";

    /**
     * Created in onCreate and used for every fragment add and replace, so it must exist before
     * showPermissionGrantedUi runs.
     */
    private ActivityVisibilityHelper mVisibilityHelper;

    /**
     * Stays 0 until the first request; a DENIED result without a request then gives a huge elapsed
     * time and takes the slow-denial path.
     */
    private long mRequestTime;

    @Override
    public void finish() {
        // Without permission no result is set, so callers get the default cancelled result.
        if (PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_SETTING:
                // The settings screen returns no permission result, so the permission is checked
                // again. If it is still missing, the explanation screen stays up.
                if (PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
                    showPermissionGrantedUi();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVisibilityHelper = ActivityVisibilityHelper.get(this);
        // Only on first creation: after recreation the restored fragment is reused and the
        // analytics event is not sent again.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt(UiFragment.EXTRA_MODE, UiFragment.MODE_EXPLANATION);
            Fragment fragment = new UiFragment();
            fragment.setArguments(args);
            mVisibilityHelper.addFragment(android.R.id.content, fragment, 0);

            String actionEntrySource = getIntent().getStringExtra(EXTRA_ENTRY_SOURCE);
            if (actionEntrySource == null) {
                actionEntrySource = EXTRA_ENTRY_SOURCE_DRAWER_ICON;
            }
            CollectAnalyticsEvent event = new CollectAnalyticsEvent("storage_access",
                    CollectAnalyticsEvent.Companion.formatEntrySource(actionEntrySource));
            CollectComponent.getInstance().trackEvent(event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The manager is updated before its result is read for STORAGE.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
        PermissionManager.PermissionResult permissionResult =
                PermissionManager.getInstance().getResult(Permission.STORAGE, permissions, grantResults);
        AppLogger.Companion.info("Storage permission result: %s", permissionResult);
        switch (permissionResult) {
            case GRANTED:
                showPermissionGrantedUi();
                break;
            case DENIED:
                // For example, a denial 200 ms after the request opens settings, while one after
                // 2000 ms is treated as a real decline.
                long dt = System.currentTimeMillis() - mRequestTime;
                // a denial right after the request means no dialog was shown, so open the app settings
                if (dt < 500) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE_PERMISSION_SETTING);
                } else {
                    // Collect is turned off before the delegate's handler is launched with this
                    // activity's intent. The denial is then tracked and the screen closes.
                    NotificationsHeaderProvider provider =
                            (NotificationsHeaderProvider) CollectComponent.getInstance().getDelegate();
                    Objects.requireNonNull(provider);
                    AppPrefs.COLLECT_ENABLED.setValue(Boolean.FALSE);
                    Destination launcher = provider.createLaunchHandler(this);
                    launcher.launch(this, getIntent());
                    CollectComponent.getInstance().trackPermissionResult("denied");
                    finish();
                }
                break;
            case EXPLAIN:
                // The denial is only tracked and the explanation stays up, so the user can tap
                // allow again.
                CollectComponent.getInstance().trackPermissionResult("denied");
                break;
        }
    }

    /**
     * Called from the explanation button; the timestamp must be set before the request so the
     * DENIED branch can measure the delay.
     */
    protected void requestStoragePermission() {
        mRequestTime = System.currentTimeMillis();
        PermissionManager.getInstance().request(Permission.STORAGE, this);
    }

    /**
     * Reached both from a direct grant and from the settings round trip. It marks a review as
     * pending, fades in the success screen, and asks for an immediate update with no items.
     */
    protected void showPermissionGrantedUi() {
        CollectComponent component =  CollectComponent.getInstance();

        component.trackPermissionResult("approved");

        component.getSettings().setReviewPending(true);
        Bundle args = new Bundle();
        args.putInt(UiFragment.EXTRA_MODE, UiFragment.MODE_SUCCESS);
        Fragment fragment = new UiFragment();
        fragment.setArguments(args);
        mVisibilityHelper.replaceFragment(android.R.id.content,
                fragment,
                FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        component.getSettings().setKeepScreenOn(2);

        component.requestUpdate(OrderInfo.IMMEDIATELY, Collections.emptyList());
    }

    /**
     * Reads its mode once in onCreate and fills the inherited views in onViewCreated; a mode of 0,
     * the default when the argument is missing, matches no case and leaves the views as the base
     * class sets them.
     */
    public static class UiFragment extends CollectFleFragment {

        public static final int DEFAULT_MODE = 0;

        private static final String EXTRA_MODE = "EXTRA_MODE";

        private static final int MODE_EXPLANATION = 1;
        private static final int MODE_SUCCESS = 2;

        private ExplainStoragePermissionActivity activity;

        protected int mode;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The cast throws if the fragment is attached to any other activity; the button
            // handlers rely on this reference.
            activity = (ExplainStoragePermissionActivity) context;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Both creators in the activity set arguments, so getArguments is not null here.
            mode = getArguments().getInt(EXTRA_MODE);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            container
                    .setBackgroundColor(ContextUtilsKt.getThemeColor(activity, R.attr.bgPrimary));

            switch (mode) {
                case MODE_EXPLANATION:
                    title.setText(R
                            .string.collect_permission_explanation_title);

                    message.setText(R
                            .string.collect_permission_explanation_message);
                    // The extra view is shown only on the explanation screen; the success screen
                    // leaves it as it is.
                    extraView.setVisibility(View.VISIBLE);

                    actionButton.setText(R
                            .string.collect_permission_allow);
                    image.setImageResource(R.drawable
                            .collect_vd_educate_clean);

                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.requestStoragePermission();
                        }
                    });

                    break;
                case MODE_SUCCESS:
                    title.setText(R
                            .string.collect_permission_success_title);
                    message.setText(R
                            .string.collect_permission_success_message);
                    actionButton.setText(R
                            .string.collect_got_it);
                    image.setImageResource(R.drawable
                            .collect_vd_educate_notification);
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The permission is held by now, so finish sets RESULT_OK.
                            activity.finish();
                        }
                    });
                    break;
            }
        }
    }
}
