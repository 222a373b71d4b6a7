// Stand-in for android-state (com.evernote.android.state): only the members this app calls. It finds
// the generated <Class>$$StateSaver of a target, or of its nearest superclass that has one.
package com.evernote.android.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

public final class StateSaver {

    private static final Injector.Object<Object> NO_STATE = new Injector.Object<Object>() {
        @Override
        public void save(java.lang.Object target, Bundle state) {
        }

        @Override
        public void restore(java.lang.Object target, Bundle state) {
        }
    };

    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();

    private static final FragmentManager.FragmentLifecycleCallbacks FRAGMENT_CALLBACKS =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, Bundle savedInstanceState) {
                    restoreInstanceState(f, savedInstanceState);
                }

                @Override
                public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
                    saveInstanceState(f, outState);
                }
            };

    private static final Application.ActivityLifecycleCallbacks ACTIVITY_CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            restoreInstanceState(activity, savedInstanceState);
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(FRAGMENT_CALLBACKS, true);
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            saveInstanceState(activity, outState);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    };

    private StateSaver() {
    }

    /** Saves and restores the @State fields of every activity and its fragments from now on, or stops doing so. */
    public static void setEnabledForAllActivitiesAndSupportFragments(Application application, boolean enabled) {
        application.unregisterActivityLifecycleCallbacks(ACTIVITY_CALLBACKS);
        if (enabled) {
            application.registerActivityLifecycleCallbacks(ACTIVITY_CALLBACKS);
        }
    }

    public static void saveInstanceState(Object target, Bundle state) {
        injectorFor(target.getClass()).save(target, state);
    }

    /** Does nothing for a null state: the target was not recreated. */
    public static void restoreInstanceState(Object target, Bundle state) {
        if (state != null) {
            injectorFor(target.getClass()).restore(target, state);
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> injectorFor(Class<?> cls) {
        Injector.Object<Object> injector = INJECTORS.get(cls);
        if (injector == null) {
            try {
                injector = (Injector.Object<Object>) Class.forName(cls.getName() + "$$StateSaver")
                        .getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                Class<?> parent = cls.getSuperclass();
                injector = parent == null || parent.getName().startsWith("android.") || parent.getName().startsWith("androidx.")
                        ? NO_STATE : injectorFor(parent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make the state saver of " + cls.getName(), e);
            }
            INJECTORS.put(cls, injector);
        }
        return injector;
    }
}
