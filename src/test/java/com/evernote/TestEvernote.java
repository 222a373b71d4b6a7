package com.evernote;

import android.content.Context;

import com.evernote.android.arch.appstart.ProcessType;
import com.evernote.ui.helper.BootstrapManager;

import app.di.KoinStarter;
import app.remoteconfig.ConfigManager;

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
 * application and the remote config the app makes once per process, and the bootstrap answer the
 * last app got (each test starts its own service).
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
        forget(KoinStarter.class, "application");
        forget(ConfigManager.class, "instance");
        super.onCreate();
        BootstrapManager.getInstance().setBootstrapWrapper(null);
    }

    /**
     * The app starts Koin, and reads its remote config, once per process; each test's app does so
     * again.
     */
    private static void forget(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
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
