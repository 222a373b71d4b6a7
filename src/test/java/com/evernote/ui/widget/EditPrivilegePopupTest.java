/*
 * For each of the popup's three rows, clicks the row, receives the posted FetchSharedEditPrivilege
 * through RxBus, and builds a fresh EditPrivilegeAdapter with that privilege. The same row must
 * then get the selected background colour. One Picks subscriber stays registered for the whole
 * loop and is unregistered at the end.
 */
package com.evernote.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.evernote.sharing.profile.EditPrivilegeAdapter;
import com.obnevio.lightnote.R;
import com.obnevio.profile.bean.FetchSharedEditPrivilege;
import com.obnevio.rxbus.RxBusSubscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bus.RxBus;

@RunWith(RobolectricTestRunner.class)
public class EditPrivilegePopupTest {
    public static class Picks {
        /**
         * Stays -1 until the first pick reaches onPick.
         */
        int privilege = -1;

        @RxBusSubscribe
        public void onPick(FetchSharedEditPrivilege pick) {
            privilege = pick.getPrivilege();
        }
    }

    /** Each row posts the privilege under which the picker, opened again, marks that same row. */
    @Test
    public void aPickedPrivilegeIsTheOneMarkedNextTime() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Picks picks = new Picks();
        RxBus.getDefault().register(picks);
        int selected = activity.getResources().getColor(R.color.popup_edit_privilege_select);
        for (int row = 0; row < 3; row++) {
            // A fresh popup is built each pass, so no pass sees the popup a previous click
            // changed.
            ListView list = (ListView) new EditPrivilegePopup(activity, 0).getContentView();
            list.performItemClick(null, row, row);
            // Runs pending main-thread work, so a pick delivered there reaches Picks before its
            // privilege is read.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();

            EditPrivilegeAdapter reopened = new EditPrivilegeAdapter(activity, picks.privilege);
            ColorDrawable background = (ColorDrawable) reopened.getView(row, null, list)
                    .findViewById(R.id.profile_edit_privilege_container).getBackground();
            // The clicked row, in the reopened adapter, must carry the popup's selected colour.
            assertEquals(selected, background.getColor());
        }
        RxBus.getDefault().unregister(picks);
    }
}
