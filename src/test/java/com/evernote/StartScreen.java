package com.evernote;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteServiceRunner;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: the stand-in server, the app's service URL pointed at it, then the app from
 * its launcher under Robolectric. It prints the texts each screen shows, agrees to the privacy
 * dialog when it appears, signs in at the landing (-Dsignin=name:password, an account it registers
 * at the stand-in server), follows the screens the app opens, and saves a screenshot of the last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        // The account the start signs in with at the landing, registered at the stand-in server.
        String[] user = System.getProperty("signin", "demo@example.com:demo-password").split(":", 2);
        server.addUser(user[0], user[1]);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The app reads its service URLs from the "bootstrap" file in its root dir.
            String json = "{\"intl\":\"" + server.url() + "\",\"china\":\"" + server.url() + "\"}";
            Files.write(new File(Global.file().getRootDir(), "bootstrap").toPath(), json.getBytes(StandardCharsets.UTF_8));

            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
            Activity activity = start(Class.forName(info.activityInfo.name), launcher);
            for (int screen = 0; screen < 4; screen++) {
                Dialog dialog = activity instanceof LandingActivityV7 ? null : awaitDialog(activity);
                if (activity instanceof LandingActivityV7) {
                    signIn((LandingActivityV7) activity, user[0], user[1]);
                } else if (dialog != null) {
                    print("dialog", dialog.getWindow().getDecorView());
                    View button = dialog.findViewById(R.id.privacy_dialog_agree);
                    if (button != null) {
                        button.performClick();
                        ShadowLooper.idleMainLooper();
                    }
                }
                // The screen started last is on top; those it covers are left.
                Intent next = shadowOf(activity).getNextStartedActivity();
                while (shadowOf(activity).getNextStartedActivity() != null) {
                    // covered
                }
                if (next == null || next.getComponent() == null) {
                    break;
                }
                activity = start(Class.forName(next.getComponent().getClassName()), next);
            }
            screenshot(activity);
        } finally {
            server.stop();
        }
    }

    /**
     * The launcher shows its splash for a while and waits for work on other threads before it
     * asks for consent: the main looper's clock runs on, a little at a time, until a dialog shows
     * (returned), the activity starts another, or ten seconds have passed.
     */
    static Dialog awaitDialog(Activity activity) throws InterruptedException {
        for (int step = 0; step < 100 && shadowOf(activity).peekNextStartedActivity() == null; step++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    /** Signs in at the landing as a user does: the terms agreed, the e-mail, then the password. */
    private static void signIn(LandingActivityV7 landing, String username, String password) throws InterruptedException {
        waitFor(() -> BootstrapManager.getInstance().getSelectedBootstrapProfile() != null);
        View page = landing.getLandingFragment().getView();
        ((CheckBox) page.findViewById(R.id.privacy_checkbox)).setChecked(true);
        ((TextView) page.findViewById(R.id.landing_email)).setText(username);
        page.findViewById(R.id.continue_button).performClick();
        waitFor(() -> landing.getLoginFragment() != null && landing.getLoginFragment().isResumed()
                && username.equals(landing.getLoginFragment().getUsername()));
        View login = landing.getLoginFragment().getView();
        ((TextView) login.findViewById(R.id.landing_login_password)).setText(password);
        login.findViewById(R.id.landing_sign_in_button).performClick();
        waitFor(landing::isFinishing);
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at the most. Robolectric
     * starts no service, so the harness runs the work the app hands its EvernoteService.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int step = 0; step < 400 && !condition.getAsBoolean(); step++) {
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && EvernoteService.class.getName().equals(service.getComponent().getClassName())) {
                EvernoteServiceRunner.handle(service);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    private static Activity start(Class<?> type, Intent intent) {
        @SuppressWarnings("unchecked")
        ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) type, intent).create();
        // As on a device, an activity that finishes in onCreate (one that sends the user to sign in) is not shown.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        Activity activity = controller.get();
        ShadowLooper.idleMainLooper();
        print(type.getName(), activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(String title, View root) {
        System.out.println("=== " + title + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        printTexts(root, "  ");
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "app/target/screenshots/start.png"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + file + " (" + file.length() + " bytes)");
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartScreen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
