/*
 * Checks PermissionManager after init with the test application. A group such as STORAGE counts as
 * granted only once every Android permission in it is. A request goes to the resumed activity with
 * the permission's ordinal as its request code. Request results come back as GRANTED, DENIED or
 * GO_TO_SETTINGS, or as null for names that are not the asked permission's.
 */
package com.evernote.android.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    /**
     * Both names of the STORAGE group, in the order the result arrays below follow.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void aGroupIsGrantedOnlyWhenAllItsPermissionsAre() {
        Application app = RuntimeEnvironment.getApplication();
        // init runs before getInstance in each test.
        PermissionManager.init(app);
        PermissionManager manager = PermissionManager.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(manager.hasPermission(Permission.STORAGE));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(manager.isGranted(Permission.STORAGE));
    }

    @Test
    public void requestGoesToTheResumedActivityAndAnswersReachListeners() {
        PermissionManager.init(RuntimeEnvironment.getApplication());
        PermissionManager manager = PermissionManager.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.requestPermission(Permission.CAMERA);
        assertEquals(Permission.CAMERA.ordinal(), shadowOf(activity).getLastRequestedPermission().requestCode);

        List<PermissionManager.PermissionResult> told = new ArrayList<>();
        manager.addListener((permission, result) -> told.add(result));
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // One denied entry out of two makes the listeners hear DENIED, the only result they get in
        // this test.
        manager.onRequestPermissionsResult(activity, 1, STORAGE, new int[] {granted, denied});
        assertEquals(List.of(PermissionManager.PermissionResult.DENIED), told);
        assertEquals(PermissionManager.PermissionResult.GRANTED, manager.getResult(Permission.STORAGE, STORAGE, new int[] {granted, granted}));
        assertEquals(PermissionManager.PermissionRequestResult.GO_TO_SETTINGS, manager.getRequestResult(Permission.STORAGE, STORAGE, new int[] {denied, granted}));
        // MICROPHONE asked about with storage names yields null even though both entries are
        // granted.
        assertNull(manager.getResult(Permission.MICROPHONE, STORAGE, new int[] {granted, granted}));
    }
}
