package tracing;

import app.log.AppLogger;

/**
 * Leaves a trail of what the editor did before a failure: each step goes to the log.
 */
public final class Breadcrumbs {
    private static final AppLogger LOG = AppLogger.forClass(Breadcrumbs.class);

    private Breadcrumbs() {
    }

    public static void log(String step) {
        LOG.i("breadcrumb: " + step, null);
    }
}
