package com.evernote.engine.oem;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.util.AppComponents;

import oemstate.OEMEngineFlags;
import messaging.RefreshConfig;

import app.log.AppLogger;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Parsed from the OEM engine's JSON reply. If the body can't be read or parsed, an empty object is
 * used instead, so every field takes its fallback and isConstructedWithoutError returns false.
 */
public class OEMResponse implements Parcelable {

    protected static final AppLogger log = AppLogger.forClass(OEMResponse.class);

    private static final boolean DEBUG = !Evernote.needsMigrationCheck();

    private String mHtml;
    private int mNewRefreshRateMinutes;
    private String mMessageId;
    private boolean mSkipShowingNativeOEMActivation;
    private boolean mSkipOnboardFlow;
    private boolean mConstructedWithoutError;
    private boolean mAllowedToRun;

    /**
     * Message applicability to logged out/logged in users
     * 0: show to logged out users
     * 1: show to logged in users
     * 2: show to all users
     */
    private int mMessageApplicability;

    public OEMResponse(@NonNull Response response){

        JSONObject body;
        try {
            // An OkHttp response body can be read only once, so this consumes it for any other
            // reader.
            body = new JSONObject(response.body().string());
            mConstructedWithoutError = true;
        } catch (Exception e){
            body = new JSONObject();
            log.logError("OEMResponse - exception thrown creating JSONObject: ", e);
            mConstructedWithoutError = false;
        }

        mHtml = parseString(body, "html");
        // A missing or unparsable value keeps the configured default refresh rate instead of
        // becoming zero.
        mNewRefreshRateMinutes = parseInt(body, "refreshRate", RefreshConfig.getInstance().getDefaultRefreshRateMinutes());
        mMessageId = parseString(body, "messageId");
        mSkipShowingNativeOEMActivation = parseBoolean(body, "skipOEM", false);
        mSkipOnboardFlow = parseBoolean(body, "skipOnboarding", false);
        // A reply without "allowToRun" is allowed to run. Only an explicit false blocks it.
        mAllowedToRun = parseBoolean(body, "allowToRun", true);
        // A missing applicability defaults to 2, which shows the message to every user.
        mMessageApplicability = parseInt(body, "applicable", 2);

    }

    /**
     * Convenience method to parse a value by a key from a JSONObject. If an exception is thrown (e.g., key not found,
     * value is null, etc.), a warning is logged and null is returned.
     * @param jsonObject --  The JSONObject to retrieve a value from
     * @param key --  The String key correlating with the desired value
     * @return The String value associated with the given key or null if it could not be found
     */
    private String parseString(@NonNull JSONObject jsonObject, @NonNull String key){
        String value;
        try {
            value = jsonObject.getString(key);
        } catch (Exception e){
            log.logWarn("parseString - exception thrown parsing value for key = " + key, null);
            value = null;
        }
        return value;
    }

    /**
     * Convenience method to parse a boolean value by a key from a JSONObject. If an exception is thrown
     * (e.g., key not found, value is null, etc.), a warning is logged and the fallback value is returned.
     * @param jsonObject --  The JSONObject to retrieve a value from
     * @param key --  The String key correlationg with the desired value
     * @param fallbackValue --  A fallback boolean value to return in the case the value couldn't be retrieved
     * @return The boolean value associated with the given key or the fallback value if it could not be found
     */
    private boolean parseBoolean(@NonNull JSONObject jsonObject, @NonNull String key, boolean fallbackValue){
        boolean value;
        try {
            value = jsonObject.getBoolean(key);
        } catch (Exception e){
            log.logWarn("parseBoolean - exception thrown parsing value for key = " + key, null);
            value = fallbackValue;
        }
        return value;
    }

    /**
     * Convenience method to parse an int value by a key from a JSONObject. If an exception is thrown
     * (e.g., key not found, value is null, etc.), a warning is logged and the fallback value is returned.
     * @param jsonObject --  The JSONObject to retrieve a value from
     * @param key --  The String key correlating with the desired value
     * @param fallbackValue --  A fallback int value to return in the case the value couldn't be retrieved
     * @return The int value associated with the given key or the fallback value if it could not be found
     */
    private int parseInt(@NonNull JSONObject jsonObject, @NonNull String key, int fallbackValue){
        int value;
        try {
            value = jsonObject.getInt(key);
        } catch (Exception e){
            log.logWarn("parseInt - exception thrown parsing value for key = " + key, null);
            value = fallbackValue;
        }
        return value;
    }

    public boolean isAllowedToRun(){
        return mAllowedToRun;
    }

    public String getHtml() {
        return mHtml;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public int getNewRefreshRateMinutes() {
        return mNewRefreshRateMinutes;
    }

    /**
     * Check the message applicability value to confirm whether the included HTML should be shown to the
     * user or not. This value should be retrieved from the JSON response and determined before showing the
     * response message to the user.
     * @param isUserLoggedIn A boolean value to indicate whether the current account in context is logged in or not.
     *                       A value of 1 targets logged in users and 0 targets logged out users. A value of 2 is
     *                       applicable to both logged in and logged out users; any other value is applicable to none.
     * @return Boolean result of whether the message applicability includes the current user auth state.
     */
    public boolean isMessageApplicable(boolean isUserLoggedIn){
        // With 1, a logged-in user gets true and a logged-out user gets false. A value such as 3
        // gives false for both.
        boolean inApplicableState = mMessageApplicability == 2
                || (isUserLoggedIn && mMessageApplicability == 1)
                || (!isUserLoggedIn && mMessageApplicability == 0);
        if(DEBUG) {
            log.logDebug("isMessageApplicableForUserAuthState - isUserLoggedIn = " + isUserLoggedIn + "; inApplicableState = " + inApplicableState, null);
        }
        return inApplicableState;
    }

    public boolean shouldShowHtml(){

        // If we're using the test html oem engine pref, always return true
        if(AppPrefs.Internal.USE_TEST_HTML_OEM_ENGINE.get()){
            log.logDebug("okToShowHTML - USE_TEST_HTML_OEM_ENGINE is on; returning true", null);
            return true;
        }

        // A failed parse and a missing or empty "html" value both block display.
        boolean htmlValid = mConstructedWithoutError && !TextUtils.isEmpty(mHtml);

        // Message html should only be shown at most one time
        boolean messageNeverShown = !OEMEngineFlags.isMessageShown(mMessageId);

        // Message html should be shown only in the specified auth state (e.g., logged in/logged out)
        boolean inApplicableState = isMessageApplicable(AppComponents.accountManager().getAccount().isLoggedIn());

        if(DEBUG) {
            log.logDebug("okToShowHTML - htmlValid = " + htmlValid + "; messageNeverShown = " + messageNeverShown + "; inApplicableState = " + inApplicableState, null);
        }

        return htmlValid && messageNeverShown && inApplicableState;

    }

    public void overrideHtml(String html){
        // Outside internal builds this does nothing and the parsed HTML is kept.
        if(!AppComponents.features().isInternalBuild()){
            log.logError("overrideHtml - called on non-internal build; aborting", null);
            return;
        }
        mHtml = html;
    }

    public boolean isConstructedWithoutError(){
        return mConstructedWithoutError;
    }

    public void setRandomMessageId(){
        if(!AppComponents.features().isInternalBuild()){
            log.logWarn("setRandomMessageId - called on non-internal build; aborting", null);
            return;
        }
        log.logDebug("setRandomMessageId - setting random message id", null);
        // Math.random() is below 1, so the id ranges from "0" to "2147483646". For example, 0.5
        // gives "1073741823".
        mMessageId = "" + (int) (Math.random() * Integer.MAX_VALUE);
    }

    public boolean isSkipOnboardFlow() {
        return mSkipOnboardFlow;
    }

    public boolean isSkipShowingNativeOEMActivation() {
        return mSkipShowingNativeOEMActivation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString(){
        return "OEMResponse - mHtml = " + mHtml;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mHtml);
        dest.writeInt(this.mNewRefreshRateMinutes);
        dest.writeString(this.mMessageId);
        dest.writeByte(this.mSkipShowingNativeOEMActivation ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSkipOnboardFlow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mConstructedWithoutError ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mAllowedToRun ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mMessageApplicability);
    }

    /**
     * Fields are read in the exact order writeToParcel writes them. Adding a field means changing
     * both methods together.
     */
    protected OEMResponse(Parcel in) {
        this.mHtml = in.readString();
        this.mNewRefreshRateMinutes = in.readInt();
        this.mMessageId = in.readString();
        this.mSkipShowingNativeOEMActivation = in.readByte() != 0;
        this.mSkipOnboardFlow = in.readByte() != 0;
        this.mConstructedWithoutError = in.readByte() != 0;
        this.mAllowedToRun = in.readByte() != 0;
        this.mMessageApplicability = in.readInt();
    }

    public static final Parcelable.Creator<OEMResponse> CREATOR = new Parcelable.Creator<OEMResponse>() {
        @Override
        public OEMResponse createFromParcel(Parcel source) {
            return new OEMResponse(source);
        }

        @Override
        public OEMResponse[] newArray(int size) {
            return new OEMResponse[size];
        }
    };
}
