package tracing;

import app.log.AppLogger;

import org.json.JSONObject;

/**
 * Records what the editor page did to a note's resources, by hash and reference, so that a lost
 * resource can be followed in the log.
 */
public final class ResourceTracer {
    private static final AppLogger LOG = AppLogger.forClass(ResourceTracer.class);

    private ResourceTracer() {
    }

    public static void traceRemoved(JSONObject resource) {
        LOG.i("resource removed: " + describe(resource), null);
    }

    public static void traceNullUri(JSONObject resource) {
        LOG.w("resource without uri: " + describe(resource), null);
    }

    private static String describe(JSONObject resource) {
        return resource.optString("hash") + "/" + resource.optString("reference");
    }
}
