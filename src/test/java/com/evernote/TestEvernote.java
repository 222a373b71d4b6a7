package com.evernote;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.evernote.android.arch.appstart.ProcessType;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.BootstrapUtil;
import com.evernote.messages.Cards;
import com.evernote.messages.promo.TSDProducer;
import com.evernote.ui.helper.BootstrapManager;

import app.di.KoinStarter;
import app.remoteconfig.ConfigManager;
import com.evernote.util.ServiceLocatorImpl;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import org.koin.core.context.GlobalContext;

import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import sun.misc.Unsafe;

/**
 * Robolectric makes this, not Evernote, the application of each test (its "Test" + application
 * name rule). A JVM keeps one URL stream handler factory for its life, and Evernote.onCreate sets
 * one while nobody has agreed to the privacy policy, as a process start does once; the tests start
 * the app many times in one JVM, so the factory that the last app set, and the handlers it made,
 * are taken away before the next app starts. Likewise the process type that the main process's
 * name provider records once per process is cleared before the providers start, and so are the Koin
 * application (the library's global one too), the remote config, the permission manager and the service locator (its
 * visibility tracker follows that app's activities) the app starts once per process. Robolectric leaves the manifest's content providers
 * to the first query, so they are created here, as a process start creates them before the
 * application's onCreate. The service profiles the app fetched, and the bootstrap file it read, are
 * forgotten too (each test's service has its own address), and so is the upsell eligibility the
 * app keeps for the account, and the two guards against a double tap: the time of the last tap
 * (by a clock that Robolectric sets back for each test) and the new-memo screen's start, which its
 * screen's end clears. The memo code's activity tracker forgets the last test's screens, which
 * Robolectric never destroys. Robolectric gives a receiver the result of an ordered broadcast when
 * the broadcast is sent, not when it is delivered, so another broadcast delivered to that receiver in
 * between (the start's APP_STARTED, sent from its own thread, before the sync's ordered SYNC_DONE)
 * has its result finished twice ("Broadcast already finished"). No receiver of the app aborts an ordered
 * broadcast or reads its result, so the app's ordered broadcasts go out as plain ones here.
 */
public class TestEvernote extends Evernote {

    @Override
    protected void attachBaseContext(Context base) {
        ProcessType.setCurrentProcess(null);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        forgetUrlStreamHandlerFactory();
        forget(null, KoinStarter.class, "application");
        GlobalContext.INSTANCE.stop();
        forget(null, PermissionManager.class, "instance");
        forget(null, ConfigManager.class, "instance");
        forget(null, BootstrapUtil.class, "bootstrapInfo");
        forget(Cards.CardType.TIER_SELECTION_DIALOG.getProducer(), TSDProducer.class, "mResult");
        forgetServiceLocator();
        forgetWorkEnqueuers();
        forgetMlKitContext();
        forgetTapGuards();
        com.obnevio.utils.ActivityTracker.getInstance().getActivityList().clear();
        com.obnevio.library.http.ApiClientProvider.clearApi();
        installContentProviders();
        super.onCreate();
        BootstrapManager.getInstance().setBootstrapWrapper(null);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        sendBroadcast(intent, receiverPermission);
    }

    private static void forgetServiceLocator() {
        try {
            Field inited = ServiceLocatorImpl.class.getDeclaredField("inited");
            inited.setAccessible(true);
            inited.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** JobIntentService keeps each service's job scheduler, the first test app's, for the process. */
    private static void forgetWorkEnqueuers() {
        try {
            Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** ML Kit keeps the context its init provider made, the first test app's, for the process. */
    private static void forgetMlKitContext() {
        for (Field field : MlKitContext.class.getDeclaredFields()) {
            if (field.getType() == MlKitContext.class) forget(null, MlKitContext.class, field.getName());
        }
    }

    private static void forgetTapGuards() {
        try {
            Field last = com.obnevio.utils.FastClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
            Field starting = com.obnevio.lightnote.activity.MemoNewNoteActivity.class.getDeclaredField("isStarting");
            starting.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicBoolean) starting.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void installContentProviders() {
        try {
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
                for (String authority : info.authority.split(";")) {
                    ShadowContentResolver.registerProviderInternal(authority, provider);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** What the app keeps once per process, in a static field or a per-process owner's, is made anew by each test's app. */
    private static void forget(Object owner, Class<?> type, String field) {
        try {
            Field value = type.getDeclaredField(field);
            value.setAccessible(true);
            value.set(owner, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void forgetUrlStreamHandlerFactory() {
        try {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            Field factory = URL.class.getDeclaredField("factory");
            unsafe.putObjectVolatile(unsafe.staticFieldBase(factory), unsafe.staticFieldOffset(factory), null);
            Field handlers = URL.class.getDeclaredField("handlers");
            ((Map<?, ?>) unsafe.getObjectVolatile(unsafe.staticFieldBase(handlers), unsafe.staticFieldOffset(handlers))).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
