package com.evernote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evernote.android.arch.appstart.ProcessType;
import com.evernote.client.AccountComponent;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.ui.MemoMainActivity;
import com.xiaojinzi.component.Component;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.di.KoinStarter;
import component.ComponentRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2 and 4-6: the app's start, launch screen, deep links, web page and process start. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /** Job 1: the Application builds its Dagger component, starts Koin and registers the router's routes. */
    @Test
    public void appStartBuildsComponentKoinAndRoutes() {
        Evernote app = (Evernote) RuntimeEnvironment.getApplication();
        assertSame(app, Evernote.getInstance());
        assertNotNull(ComponentRegistry.INSTANCE.get(app, AppComponent.class));
        assertNotNull(KoinStarter.INSTANCE.requireApplication());
        assertNotNull(Component.findRoute("yxlightnote:/openCashier"));
    }

    /** Job 2: the launcher asks for privacy consent and, once agreed, opens the memo main screen. */
    @Test
    public void launcherOpensMemoMainOnceThePrivacyPolicyIsAgreed() throws InterruptedException {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = StartScreen.awaitDialog(home);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.privacy_dialog_agree).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MemoMainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Job 2: the launcher's wait for the splash ends even when the splash time ends before that wait has begun. */
    @Test
    public void launcherWaitEndsWhenTheSplashTimeEndsBeforeItBegins() throws Exception {
        // A link opened earlier in this JVM sets the splash's debug switch, which skips the wait.
        splash.SplashController.debug = false;
        Field lock = HomeActivity.class.getDeclaredField("notifyLock");
        lock.setAccessible(true);
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        synchronized (lock.get(null)) {
            Robolectric.buildActivity(HomeActivity.class).setup();
            for (int step = 0; step < 100 && launcherWaitState(earlier) != Thread.State.BLOCKED; step++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(Thread.State.BLOCKED, launcherWaitState(earlier));
            // The splash time ends while the launch flow's wait can't yet take the lock.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        for (int step = 0; step < 100 && launcherWaitState(earlier) != null; step++) {
            Thread.sleep(50);
        }
        assertNull(launcherWaitState(earlier));
    }

    /** The state of a launch flow's wait for the splash begun since {@code earlier}, null when none runs. */
    private static Thread.State launcherWaitState(Set<Thread> earlier) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (!earlier.contains(thread.getKey()) && frame.getClassName().equals("com.evernote.ui.HomeActivityWaitRunnable")) {
                    return thread.getKey().getState();
                }
            }
        }
        return null;
    }

    /** Job 4: a link to the note list, with nobody signed in, goes to the launcher, which keeps the link. */
    @Test
    public void noteListLinkWithoutSignInGoesToTheLauncher() {
        Intent link = new Intent("com.obnevio.action.VIEW_NOTELIST");
        Activity broker = Robolectric.buildActivity(URIBrokerActivity.class, link).setup().get();
        Intent next = shadowOf(broker).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.obnevio.action.VIEW_NOTELIST", ((Intent) next.getParcelableExtra("EXTRA_PRESERVED_INTENT")).getAction());
        assertTrue(broker.isFinishing());
    }

    /** Job 4: a public build ignores a link that would switch the app's server: no bootstrap file is written. */
    @Test
    public void publicBuildIgnoresServerSwitchLink() throws Exception {
        String server = android.util.Base64.encodeToString("https://other.example".getBytes(), android.util.Base64.NO_WRAP);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yxlightnote://openWithBoots7rap?serviceUrl=" + server));
        Robolectric.buildActivity(URIBrokerActivity.class, link).setup();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(com.evernote.ui.TestPreferenceActivity.getBootstrapFile(RuntimeEnvironment.getApplication()).exists());
    }

    /** Job 5: the in-app web page loads the address it is given. */
    @Test
    public void webPageLoadsItsAddress() {
        Uri page = Uri.parse("http://127.0.0.1/legal/privacy");
        Activity web = Robolectric.buildActivity(WebActivity.class, WebActivity.createUrlIntent(RuntimeEnvironment.getApplication(), page)).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(page.toString(), shadowOf(view).getLastLoadedUrl());
    }

    /** Job 5: a page opened without a header may still call the title bar bridge, which then has no bar to change. */
    @Test
    public void webPageWithoutHeaderTakesTitleBarCalls() throws Exception {
        Intent intent = WebActivity.createUrlIntent(RuntimeEnvironment.getApplication(), Uri.parse("http://127.0.0.1/legal/privacy"));
        Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        Object bridge = shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("OperateTitleBarBridge");
        for (String call : new String[] {"hideTitle", "showTitle", "showRightView", "hideRightView", "showLeftBackIcon", "hideLeftBackIcon"}) {
            java.lang.reflect.Method method = bridge.getClass().getMethod(call);
            method.setAccessible(true);
            method.invoke(bridge);
        }
    }

    /** Job 6: the process start records the main process and registers the account lookups, which find a signed-in account's component. */
    @Test
    public void processStartRegistersTheAccountLookup() {
        assertEquals(ProcessType.MAIN, ProcessType.getCurrentProcess());
        Global.accountManager().getAccount(7);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(ComponentRegistry.INSTANCE.get(activity, AccountComponent.class));
    }
}
