/*
 * Keeps one process-wide instance, made by init with the application and registered for activity
 * lifecycle callbacks so it can remember the last resumed activity. Checks ask ContextCompat about
 * every Android permission of a group, and requests go through ActivityCompat with the group's
 * ordinal as request code. getResult folds the raw arrays from onRequestPermissionsResult into one
 * answer per group, and the many methods with the same arguments all delegate to it.
 * onRequestPermissionsResult passes the answer for each group the request covered to every
 * listener.
 */
package com.evernote.android.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Checks and requests the permission groups of {@link Permission}, and reads the answers that
 * activities get in onRequestPermissionsResult. Requests without an activity go to the activity
 * that was resumed last.
 */
public final class PermissionManager implements Application.ActivityLifecycleCallbacks {

    /** The answer for one group: granted, refused with a rationale to show, or refused for good. */
    public enum PermissionResult { GRANTED, EXPLAIN, DENIED }

    /** The same answer, told as what to do next. */
    public enum PermissionRequestResult { ALL_GRANTED, REQUEST_AGAIN, GO_TO_SETTINGS }

    /** Told each answer that reaches {@link #onRequestPermissionsResult}. */
    public interface Listener {
        /**
         * Called once per group that the results mention, in the order of Permission's constants.
         */
        void onPermissionResult(Permission permission, PermissionResult result);
    }

    /**
     * Set once by init and never cleared; getInstance throws until init has run.
     */
    private static PermissionManager instance;

    /**
     * The application passed to init, so holding it keeps no activity alive.
     */
    private final Context context;
    /**
     * Copy-on-write, so a listener can be added during a callback without a
     * ConcurrentModificationException. Nothing here removes listeners.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Weak, so a finished activity can be collected. It starts empty, so requests without an
     * activity do nothing until some activity resumes.
     */
    private WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    private PermissionManager(Context context) {
        this.context = context;
    }

    /**
     * A second call is ignored, so the lifecycle callbacks are registered only once.
     */
    public static synchronized void init(Application application) {
        if (instance == null) {
            instance = new PermissionManager(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * Synchronized like init, so every thread sees the instance that init created.
     */
    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PermissionManager.init was not called");
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * True only if every permission of the group is granted. For example, STORAGE with read
     * granted but write refused gives false.
     */
    public boolean hasPermission(Permission permission) {
        for (String name : permission.androidPermissions) {
            if (ContextCompat.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean isGranted(Permission permission) {
        return hasPermission(permission);
    }

    public boolean isPermissionGranted(Permission permission) {
        return hasPermission(permission);
    }

    /** The request code is the group's ordinal. */
    public void requestPermission(Permission permission, Activity activity) {
        // With a null activity the request is dropped silently, and no result or listener call
        // follows.
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permission.androidPermissions, permission.ordinal());
        }
    }

    /**
     * Uses the last resumed activity, which may be null or may no longer be in front, since
     * nothing clears it on pause.
     */
    public void requestPermission(Permission permission) {
        requestPermission(permission, resumedActivity.get());
    }

    public void request(Permission permission, Activity activity) {
        requestPermission(permission, activity);
    }

    /**
     * The answer for the group out of a request's results, or null when the request did not ask
     * for it. A refusal is EXPLAIN while the system would still show a rationale, else DENIED.
     */
    public PermissionResult getResult(Permission permission, String[] permissions, int[] grantResults) {
        // asked records whether any result belongs to this group; granted starts true and can only
        // turn false.
        boolean asked = false;
        boolean granted = true;
        List<String> wanted = Arrays.asList(permission.androidPermissions);
        // Stops at the shorter array, so arrays of different lengths never index out of bounds.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (wanted.contains(permissions[i])) {
                asked = true;
                granted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        // For example, results that hold only the camera permission give null for LOCATION, so
        // callers can tell "not asked" from "refused".
        if (!asked) {
            return null;
        }
        if (granted) {
            return PermissionResult.GRANTED;
        }
        // The rationale check needs an activity; with no resumed activity, any refusal counts as
        // DENIED.
        Activity activity = resumedActivity.get();
        if (activity != null) {
            for (String name : permission.androidPermissions) {
                // A rationale for just one permission of the group is enough for EXPLAIN.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, name)) {
                    return PermissionResult.EXPLAIN;
                }
            }
        }
        return PermissionResult.DENIED;
    }

    public PermissionResult getPermissionResult(Permission permission, String[] permissions, int[] grantResults) {
        return getResult(permission, permissions, grantResults);
    }

    public PermissionResult parseResult(Permission permission, String[] permissions, int[] grantResults) {
        return getResult(permission, permissions, grantResults);
    }

    public PermissionResult onPermissionResult(Permission permission, String[] permissions, int[] grantResults) {
        return getResult(permission, permissions, grantResults);
    }

    public PermissionResult handlePermissionResult(Permission permission, String[] permissions, int[] grantResults) {
        return getResult(permission, permissions, grantResults);
    }

    public PermissionResult checkPermissionResult(Permission permission, String[] permissions, int[] grantResults) {
        return getResult(permission, permissions, grantResults);
    }

    public PermissionResult handleRequestResult(Permission permission, String[] permissions, int[] grantResults) {
        return getResult(permission, permissions, grantResults);
    }

    public PermissionResult handleResult(Permission permission, String[] permissions, int[] grantResults) {
        return getResult(permission, permissions, grantResults);
    }

    /**
     * GRANTED maps to ALL_GRANTED, EXPLAIN to REQUEST_AGAIN and DENIED to GO_TO_SETTINGS, while a
     * group the request did not ask for stays null.
     */
    public PermissionRequestResult getRequestResult(Permission permission, String[] permissions, int[] grantResults) {
        PermissionResult result = getResult(permission, permissions, grantResults);
        if (result == null) {
            return null;
        }
        switch (result) {
            case GRANTED:
                return PermissionRequestResult.ALL_GRANTED;
            case EXPLAIN:
                return PermissionRequestResult.REQUEST_AGAIN;
            default:
                return PermissionRequestResult.GO_TO_SETTINGS;
        }
    }

    /** Tells the listeners the answer for each group that the request asked for. */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // requestCode and activity are not read; every group is matched against the arrays, so a
        // request for CAMERA alone notifies listeners only about CAMERA.
        for (Permission permission : Permission.values()) {
            PermissionResult result = getResult(permission, permissions, grantResults);
            if (result != null) {
                for (Listener listener : listeners) {
                    listener.onPermissionResult(permission, result);
                }
            }
        }
    }

    /**
     * Same as onRequestPermissionsResult; this four-argument overload shares its name with the
     * three-argument handleResult that returns one group's answer.
     */
    public void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume replaces the reference, and no other callback clears it.
        resumedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
