/*
 * Dagger factory singleton that supplies ReleaseChannel.CURRENT. Both get and getCurrent return
 * it, and throw NullPointerException with the given message if that field is null.
 */
package app.provider;

import dagger.internal.Factory;
import java.util.Objects;

public final class AuthParamsProvider implements Factory {
    private static final AuthParamsProvider INSTANCE = new AuthParamsProvider();

    public static AuthParamsProvider getInstance() {
        return INSTANCE;
    }

    public static ReleaseChannel getCurrent() {
        return Objects
                .requireNonNull(ReleaseChannel.CURRENT, "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Object get() {
        return getCurrent();
    }
}
