package com.evernote;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.evernote.android.arch.appstart.ProcessType;

import app.di.KoinStarter;
import com.evernote.util.ServiceLocatorImpl;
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
 * application the app starts once per process and the service locator it sets up once (its
 * visibility tracker follows that app's activities). Robolectric leaves the manifest's content providers
 * to the first query, so they are created here, as a process start creates them before the
 * application's onCreate.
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
        forgetKoin();
        forgetServiceLocator();
        installContentProviders();
        super.onCreate();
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

    /** The app starts Koin once per process; each test's app starts it again. */
    private static void forgetKoin() {
        try {
            Field application = KoinStarter.class.getDeclaredField("application");
            application.setAccessible(true);
            application.set(null, null);
            GlobalContext.INSTANCE.stop();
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
