package com.evernote;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import sun.misc.Unsafe;

/**
 * Robolectric makes this, not Evernote, the application of each test (its "Test" + application
 * name rule). A JVM keeps one URL stream handler factory for its life, and Evernote.onCreate sets
 * one while nobody has agreed to the privacy policy, as a process start does once; the tests start
 * the app many times in one JVM, so the factory that the last app set, and the handlers it made,
 * are taken away before the next app starts.
 */
public class TestEvernote extends Evernote {

    @Override
    public void onCreate() {
        forgetUrlStreamHandlerFactory();
        super.onCreate();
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
