/*
 * Collects an error report's app version, log attachment and its OS, device and carrier
 * descriptions, with one setter each. None of them is required, and a field whose setter is never
 * called stays null.
 */
package requests;

import com.evernote.android.edam.FileAttachment;

/** An error report: the app version, the device it ran on and the zipped logs. */
public class ReportRequest {

    private String applicationVersion;
    private FileAttachment logFile;
    private String osInfo;
    private String deviceInfo;
    private String carrierInfo;

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setLogFile(FileAttachment logFile) {
        this.logFile = logFile;
    }

    public void setOsInfo(String osInfo) {
        this.osInfo = osInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setCarrierInfo(String carrierInfo) {
        this.carrierInfo = carrierInfo;
    }
}
