package com.evernote.ui.expungeuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;



import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.expungeuser.activity.VerifyUserInfoActivity;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.activity.MemoSettingActivity;
import com.obnevio.ssologin.YxSsoConstant;
import com.obnevio.ssologin.YxSsoLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.function.BooleanSupplier;

import app.api.ExpungeUserParam;
import server.StandInServer;

/** Deleting the signed-in account, signing it out, and handing another app a sign-on code, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class AccountDeletionAndSsoTest {
    private StandInServer server;
    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start(0);
        server.addUser("ann@example.com", "secret1");
        try (Writer out = new FileWriter(new File(Global.file().getRootDir(), "bootstrap"))) {
            out.write("{\"intl\": \"" + server.url() + "\"}");
        }
        EvernoteSession.LoginParams params = new EvernoteSession.LoginParams();
        params.username = "ann@example.com";
        params.password = "secret1";
        Intent intent = new Intent("com.obnevio.action.LOGIN");
        params.writeTo(intent);
        com.evernote.client.EvernoteServiceRunner.handle(intent);
        assertTrue(Global.accountManager().isLoggedIn());
    }

    @After
    public void stopService() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void confirmingTheDeletionDeletesTheAccountAndSignsItOut() throws Exception {
        ExpungeUserParam param = new ExpungeUserParam();
        param.setIdentity("ann@example.com");
        param.setIdentityType("EMAIL");
        VerifyUserInfoActivity activity = Robolectric.buildActivity(VerifyUserInfoActivity.class,
                new Intent(app, VerifyUserInfoActivity.class).putExtra("expunge_user_param_extra", param)).setup().get();
        activity.findViewById(R.id.tv_expunge_user).performClick();
        String deleted = activity.getString(R.string.expunge_user_success);
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && deleted.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Global.accountManager().isLoggedIn());
    }

    @Test
    public void signingOutInTheSettingsSignsTheAccountOut() throws Exception {
        MemoSettingActivity activity = Robolectric.buildActivity(MemoSettingActivity.class).setup().get();
        activity.findViewById(R.id.btn_setting_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_logout).performClick();
        // An account with a password is first offered to set one; its other button signs out.
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Global.accountManager().isLoggedIn());
    }

    @Test
    public void authorizingAnotherAppHandsItACodeForThisAccount() throws Exception {
        Intent[] result = new Intent[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent;
            }
        }, new IntentFilter(YxSsoConstant.BROADCAST_ACTION));
        YxSsoLoginActivity activity = Robolectric.buildActivity(YxSsoLoginActivity.class,
                new Intent(app, YxSsoLoginActivity.class).putExtra(YxSsoConstant.CONSUMER_KEY, "other-app")
                        .putExtra(YxSsoConstant.APP_NAME, "Other")).setup().get();
        activity.findViewById(R.id.btn_auth).performClick();
        waitFor(() -> result[0] != null);
        assertEquals(YxSsoConstant.RESULT_CODE_SUCCESS, result[0].getIntExtra(YxSsoConstant.RESULT_CODE, -1));
        assertFalse(result[0].getStringExtra(YxSsoConstant.RESULT_DATA).isEmpty());
    }
}
