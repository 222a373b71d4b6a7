/*
 * Holds a shared logger, and its static block sorts a local method-name array when the class
 * loads.
 */
package app.http;

import java.util.Arrays;
import java.util.logging.Logger;

public abstract class HttpMethods {
    static final Logger LOGGER = Logger.getLogger(HttpMethods.class.getName());

    static {
        // The sorted array is not kept.
        final String[] methods = {"DELETE", "GET", "POST", "PUT"};
        Arrays.sort(methods);
    }
}
