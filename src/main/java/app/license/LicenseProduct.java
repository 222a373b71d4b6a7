/*
 * Describes the product a caller asks the license verifier to accept: a name, a major version, a
 * platform and features, which are compared with a product entry in the license document.
 */
package app.license;

import java.util.Date;

public class LicenseProduct {

    private String productName;
    private int majorVersion;
    /**
     * Never changed, so a license product with a non-empty minor attribute passes only when that
     * attribute reads -1.
     */
    private int minorVersion = -1;
    /**
     * Fixed at java; verifyProduct accepts entries whose platform is java or any.
     */
    private String platform = "java";
    private com.obnevio.lightnote.widget.calendar.CalendarUtils[] features;

    public LicenseProduct(String name, int major, com.obnevio.lightnote.widget.calendar.CalendarUtils[] f) {
        new Date();
        productName = name;
        majorVersion = major;
        features = f;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public com.obnevio.lightnote.widget.calendar.CalendarUtils[] getFeatures() {
        return features;
    }

    public String getProductName() {
        return productName;
    }
}
