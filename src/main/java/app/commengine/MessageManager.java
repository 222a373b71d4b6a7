package app.commengine;

import android.app.Activity;

import java.util.EnumSet;
import java.util.Set;

import app.log.AppLogger;
import app.placement.EmbeddedViewType;

/**
 * Plain stand-in for the in-app message engine, which this build does not carry: it shows no
 * message of its own, keeps the placements that are showing, passes URLs through unchanged and
 * logs the errors reported to it.
 */
public final class MessageManager {
    private static final AppLogger LOG = AppLogger.forClass(MessageManager.class);
    private static final MessageManager INSTANCE = new MessageManager();

    private final Set<EmbeddedViewType> showing = EnumSet.noneOf(EmbeddedViewType.class);
    private boolean initialized;

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Activity activity) {
        initialized = true;
    }

    public synchronized void shutdown() {
        initialized = false;
        showing.clear();
    }

    public synchronized boolean isShowingPlacement(EmbeddedViewType placement) {
        return initialized && showing.contains(placement);
    }

    public String processUrl(EmbeddedViewType placement, String url) {
        return url;
    }

    public synchronized void dismissMessage(EmbeddedViewType placement) {
        showing.remove(placement);
    }

    public void reportError(Exception error, EmbeddedViewType placement) {
        LOG.logError("message engine error at " + placement, error);
    }
}
