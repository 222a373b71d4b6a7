package com.evernote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.evernote.qa.EvernoteBannersQActivity;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.activity.MemoSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.remoteconfig.ConfigManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Job 103: remote config, the diagnostics log sent from the settings, and the banners QA screen. */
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
        Files.write(new File(dir, "application").toPath(),
                "{\"memo_max_images\": \"48\"}".getBytes(StandardCharsets.UTF_8));

        ConfigManager.getInstance().loadSavedConfigs();

        assertEquals(48, (int) ConfigManager.getInstance().getValue("memo_max_images", 24));
    }

    @Test
    public void sendLogSharesTheZippedReport() {
        // The settings show the signed-in account.
        Global.accountManager().getAccount(42);
        MemoSettingActivity activity = Robolectric.setupActivity(MemoSettingActivity.class);
        activity.findViewById(R.id.cl_setting_send_log).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robolectric.flushBackgroundThreadScheduler();
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(activity).getNextStartedActivity();
        Intent share = Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        Uri zip = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(zip);
        assertEquals("com.obnevio.lightnote", zip.getAuthority());
        assertEquals("application/zip", share.getType());
    }

    @Test
    public void bannersQaShowsEveryBanner() {
        EvernoteBannersQActivity activity = Robolectric.setupActivity(EvernoteBannersQActivity.class);
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.main_layout)).getChildCount());
    }
}
