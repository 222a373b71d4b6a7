/*
 * Callers either name an ExplanationType directly or pass an Android permission string, which
 * forPermission maps to a permission group and then a type; the type travels to the activity as a
 * Serializable extra. The activity shows the type's text and one positive button: for a refused
 * permission it opens the system app-details screen, otherwise it asks PermissionManager for the
 * permission. Either way it finishes and returns the type with its result.
 */
package com.evernote.messages;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.obnevio.lightnote.R;

/**
 * Tells why the app needs a permission before asking for it again, or, once it was denied for
 * good, sends the user to the app's system settings. It answers its caller (request code 8290)
 * with the explanation it showed in EXTRA_EXPLANATION.
 */
public class PermissionExplanationActivity extends AppCompatActivity {

    public static final String EXTRA_EXPLANATION = "EXTRA_EXPLANATION";
    /**
     * Callers match this code in onActivityResult; every showExplanation overload starts the
     * activity with it.
     */
    public static final int REQUEST_CODE = 8290;

    /** What is explained; a _DENIED one was refused for good and leads to the settings. */
    public enum ExplanationType {
        CAMERA(Permission.CAMERA, false, R.string.permission_explanation_camera),
        CAMERA_DENIED(Permission.CAMERA, true, R.string.permission_explanation_camera),
        MICROPHONE(Permission.MICROPHONE, false, R.string.permission_explanation_microphone),
        MICROPHONE_DENIED(Permission.MICROPHONE, true, R.string.permission_explanation_microphone),
        STORAGE_REQUIRED(Permission.STORAGE, false, R.string.permission_explanation_storage),
        STORAGE_REQUIRED_DENIED(Permission.STORAGE, true, R.string.permission_explanation_storage),
        STORAGE_ATTACHMENT(Permission.STORAGE, false, R.string.permission_explanation_storage),
        LOCATION_REFINE_SEARCH(Permission.LOCATION, false, R.string.permission_explanation_location),
        LOCATION_REFINE_SEARCH_DENIED(Permission.LOCATION, true, R.string.permission_explanation_location);

        public final Permission permission;
        public final boolean denied;
        public final int text;

        ExplanationType(Permission permission, boolean denied, int text) {
            this.permission = permission;
            this.denied = denied;
            this.text = text;
        }

        /** The explanation for an Android permission name, or null when none fits. */
        static ExplanationType forPermission(String androidPermission, boolean denied) {
            // Exact matches for camera and audio, suffix matches otherwise: READ_EXTERNAL_STORAGE
            // and WRITE_EXTERNAL_STORAGE both give STORAGE, ACCESS_FINE_LOCATION and
            // ACCESS_COARSE_LOCATION give LOCATION. A null name passes the equals checks and then
            // throws at endsWith.
            Permission group = Manifest.permission.CAMERA.equals(androidPermission) ? Permission.CAMERA
                    : Manifest.permission.RECORD_AUDIO.equals(androidPermission) ? Permission.MICROPHONE
                    : androidPermission.endsWith("_EXTERNAL_STORAGE") ? Permission.STORAGE
                    : androidPermission.endsWith("_LOCATION") ? Permission.LOCATION : null;
            // Returns the first match in declaration order, so storage maps to STORAGE_REQUIRED or
            // STORAGE_REQUIRED_DENIED; a null group matches no type and gives null.
            for (ExplanationType type : values()) {
                if (type.denied == denied && type.permission == group) {
                    return type;
                }
            }
            return null;
        }
    }

    private ExplanationType type;

    public static Intent createIntent(Context context, ExplanationType type) {
        return new Intent(context, PermissionExplanationActivity.class).putExtra(EXTRA_EXPLANATION, type);
    }

    public static void showExplanation(Fragment fragment, ExplanationType type) {
        fragment.startActivityForResult(createIntent(fragment.requireContext(), type), REQUEST_CODE);
    }

    public static void showExplanation(Activity activity, ExplanationType type) {
        activity.startActivityForResult(createIntent(activity, type), REQUEST_CODE);
    }

    public static void showRationale(Fragment fragment, String androidPermission) {
        ExplanationType type = ExplanationType.forPermission(androidPermission, false);
        if (type != null) {
            showExplanation(fragment, type);
        }
    }

    public static void showDeniedExplanation(Fragment fragment, String androidPermission) {
        ExplanationType type = ExplanationType.forPermission(androidPermission, true);
        if (type != null) {
            showExplanation(fragment, type);
        }
    }

    /** GRANTED when the permission is held; otherwise the explanation is shown and EXPLAIN returned. */
    public static PermissionManager.PermissionResult checkPermissionWithExplanation(Activity activity, Permission permission, ExplanationType type) {
        // When not held, the permission is not requested here; the explanation screen requests it,
        // and the caller learns the outcome in onActivityResult with REQUEST_CODE.
        if (PermissionManager.getInstance().hasPermission(permission)) {
            return PermissionManager.PermissionResult.GRANTED;
        }
        showExplanation(activity, type);
        return PermissionManager.PermissionResult.EXPLAIN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an extra the activity closes at once and sets no result, so the caller sees
        // RESULT_CANCELED.
        type = (ExplanationType) getIntent().getSerializableExtra(EXTRA_EXPLANATION);
        if (type == null) {
            finish();
            return;
        }
        setContentView(R.layout.permission_explanation);
        ((TextView) findViewById(R.id.explanation_text)).setText(type.text);
        TextView positive = findViewById(R.id.explanation_positive);
        positive.setText(type.denied ? R.string.permission_open_settings : R.string.permission_continue);
        positive.setOnClickListener(v -> {
            if (type.denied) {
                // Answers RESULT_OK as soon as the settings screen is launched, not after the user
                // returns, so the result says nothing about whether the permission was then
                // granted.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                answer(RESULT_OK);
            } else {
                // The reply arrives in onRequestPermissionsResult.
                PermissionManager.getInstance().requestPermission(type.permission, this);
            }
        });
        // Cancelling still returns the type.
        findViewById(R.id.explanation_negative).setOnClickListener(v -> answer(RESULT_CANCELED));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any reply counts as RESULT_OK, granted or refused; callers must check the permission
        // again.
        answer(RESULT_OK);
    }

    private void answer(int resultCode) {
        // Returning the type lets one onActivityResult handler tell which explanation finished.
        setResult(resultCode, new Intent().putExtra(EXTRA_EXPLANATION, type));
        finish();
    }
}
