package ink;

import com.obnevio.lightnote.R;

/**
 * The ink settings screens: their headers, and the app and developer preferences.
 */
public final class XmlResources {
    public static final int config_headers = R.xml.ink_config_headers;
    public static final int app_prefs = R.xml.ink_app_prefs;
    public static final int dev_prefs = R.xml.ink_dev_prefs;

    private XmlResources() {
    }
}
