package com.evernote.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.obnevio.lightnote.R;
import com.obnevio.lightnote.activity.MemoSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.remoteconfig.ConfigManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Job 103: remote config and the diagnostics log sent from the settings. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @Test
    public void savedRemoteConfigIsReadBack() throws Exception {
        File dir = new File(Global.file().rootPath().concat("config_file/"));
        dir.mkdirs();
        // A namespace's config that an earlier run saved (the app's start has read the
        // application namespace's own file already).
        Files.write(new File(dir, "memo").toPath(),
                "{\"memo_max_images\": \"48\"}".getBytes(StandardCharsets.UTF_8));

        ConfigManager.getInstance().loadSavedConfigs();

        assertEquals(48, (int) ConfigManager.getInstance().getValue("memo_max_images", 24));
    }

    @Test
    public void sendLogSharesTheZippedReport() throws Exception {
        // The settings show the signed-in account; a mail app takes shared zips.
        Global.accountManager().getAccount(42);
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter takesZips = new IntentFilter(Intent.ACTION_SEND, "application/zip");
        takesZips.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(mail);
        packages.addIntentFilterForActivity(mail, takesZips);
        MemoSettingActivity activity = Robolectric.setupActivity(MemoSettingActivity.class);
        // The report is gathered, and the apps looked up, on the calling thread, in place of the
        // tasks' pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.findViewById(R.id.cl_setting_send_log).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The app's own chooser lists the mail app.
        ListView chooser = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        chooser.performItemClick(null, 0, 0);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(mail, share.getComponent());
        Uri zip = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.obnevio.lightnote", zip.getAuthority());
        assertEquals("application/zip", share.getType());
    }
}
