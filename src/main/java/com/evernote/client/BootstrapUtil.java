package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import app.api.BootstrapProfile;
import app.api.LocalizedName;
import app.api.BootstrapSettings;
import buildinfo.BuildInfo;
import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.Global;
import com.evernote.util.LocaleUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for processing bootstrap data
 */
public class BootstrapUtil {

    protected static final AppLogger LOGGER = AppLogger.getLogger(BootstrapUtil.class);
    public static BootstrapInfo bootstrapInfo;

    /**
     * Returns the bootstrap profile localized name.
     *
     * @param from The localized name
     * @return The name in the language of the currently set locale of this application.
     */
    public static String getLocalizedText(LocalizedName from) {
        if(from == null) {
            return null;
        }
        // Only the language part counts, so every "zh" locale (zh_CN, zh_TW, …) gets getZh(). All
        // other languages get English.
        Locale phoneLocale = Evernote.getAppContext().getResources().getConfiguration().locale;
        String language = phoneLocale.getLanguage();

        if (language.equals("zh")) {
            return from.getZh();
        } else {
            return from.getEn();
        }
    }

    /**
     * Tells whether there's a bootstrap information with one or more profiles.
     *
     * @return Whether there's one or more profiles with bootstrap information
     */
    public static boolean hasProfiles() {
        BootstrapClient.BootstrapResponse wrapper = BootstrapManager.getInstance().getWrapper();
        // True only for one or more profiles. hasMultipleProfiles needs two or more.
        return !(wrapper == null || wrapper.getBootstrapInfo() == null || wrapper.getBootstrapInfo().getProfiles() == null || wrapper.getBootstrapInfo().getProfiles().size() == 0);
    }

    /**
     * Returns false if the "bootstrap" file exists in the file directory, true otherwise.
     *
     * @return false if the "bootstrap" file exists in the file directory, true otherwise.
     */
    public static boolean isBootstrapFileAbsent() {
        // Starts as true, so a FileNotFoundException from the root directory lookup reports the
        // file as absent.
        boolean fileAbsent = true;
        try {
            File file = new File(Global.file().getRootDir(), "bootstrap");
            fileAbsent = !file.exists();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        }
        return fileAbsent;
    }

    public static String describeProfile(BootstrapProfile profile) {
        if (profile == null) {
            return "null";
        }
        // Gives a one-line text for logs, with "null" or "no settings?" for missing parts.
        return profile.getName() + " " + (profile.getSettings() != null ? profile.getSettings().getServiceHost() : "no settings?");
    }

    /**
     * Builds a new BootstrapInfo and replaces the static bootstrapInfo on every call, even when
     * nothing can be read. Test builds skip the file and get fixed staging URLs. Otherwise a
     * missing, empty or unreadable "bootstrap" file returns an info whose URLs and locale are all
     * null.
     */
    public static synchronized BootstrapInfo loadBootstrapInfo() {
        bootstrapInfo = new BootstrapInfo();

        //check if this is a staging build and use that by default
        if(!TextUtils.isEmpty(BuildInfo.getInstance(Evernote.getAppContext()).getProperty("testBuild"))) {
            bootstrapInfo.setIntlServerUrl("https://stage-intl.example");
            bootstrapInfo.setChinaServerUrl("https://stage-china.example");
            return bootstrapInfo;
        }

        FileReader textReader = null;
        try {
            File f = new File(Global.file().getRootDir(), "bootstrap");
            textReader = new FileReader(f);

            char[] buffer = new char[1024];
            StringBuilder sb = new StringBuilder();
            int charactersRead = 0;
            while ((charactersRead = textReader.read(buffer)) != -1) {
                sb.append(buffer, 0, charactersRead);
            }
            if (sb.length() > 0) {
                String json = sb.toString();
                LOGGER.logInfo("bootstrap json: " + json, null);
                JSONObject object = new JSONObject(json);
                // Each key is parsed in its own try, so a missing "intl" still lets "china" and
                // "lang" be read.
                try {
                    // get intl server url
                    String intlUrl = object.getString("intl");
                    LOGGER.logInfo("intl server url=" + intlUrl, null);
                    if (intlUrl != null) {
                        if (!intlUrl.contains("http")) {
                            intlUrl = "https://" + intlUrl;
                        }
                        bootstrapInfo.setIntlServerUrl(intlUrl);
                    }
                } catch (JSONException je) {
                    LOGGER.logWarn("Error parsing JSON", je);
                }
                try {
                    // get china server url
                    String chinaUrl = object.getString("china");
                    LOGGER.logInfo("china server url=" + chinaUrl, null);
                    if (chinaUrl != null) {
                        if (!chinaUrl.contains("http")) {
                            chinaUrl = "https://" + chinaUrl;
                        }
                        bootstrapInfo.setChinaServerUrl(chinaUrl);
                    }
                } catch (JSONException je) {
                    LOGGER.logWarn("Error parsing JSON", je);
                }
                try {
                    // "lang" is optional. "country" is only read when lang is non-empty. If lang
                    // is set but country is missing, getString throws and no locale is set at all.
                    String lang = object.optString("lang");
                    LOGGER.logInfo("lang=" + lang, null);
                    if (!TextUtils.isEmpty(lang)) {
                        String country = object.getString("country");
                        LOGGER.logInfo("country=" + country, null);
                        bootstrapInfo.setLocale(lang, country);
                    }
                } catch (JSONException je) {
                    LOGGER.logWarn("Error parsing JSON", je);
                }
            }
        } catch (FileNotFoundException fe) {
            LOGGER.logDebug("bootstrap file does not exist, using default location.", null);
        } catch (IOException e) {
            LOGGER.logError("Unable to read bootstrap file.", e);
        } catch (Exception e) {
            LOGGER.logError("Error in bootstrap file format", e);
        } finally {
            if (textReader != null) {
                try {
                    textReader.close();
                } catch (Exception e) {
                }
            }
        }
        return bootstrapInfo;
    }

    public static class BootstrapInfo {

        private String intlServerUrl;
        private String chinaServerUrl;
        private Locale locale;

        public String getChinaServerUrl() {
            return chinaServerUrl;
        }

        public String getIntlServerUrl() {
            return intlServerUrl;
        }

        public Locale getLocale() {
            return locale;
        }

        /** The bootstrap server for this device: the China one for a Chinese locale, else the international one. */
        public String getServerUrl() {
            if (chinaServerUrl != null && (intlServerUrl == null || LocaleUtil.isChinese())) {
                return chinaServerUrl;
            }
            return intlServerUrl;
        }

        public void setChinaServerUrl(String chinaServerUrl) {
            this.chinaServerUrl = chinaServerUrl;
        }

        public void setIntlServerUrl(String intlServerUrl) {
            this.intlServerUrl = intlServerUrl;
        }

        public void setLocale(String lang, String country) {
            if (lang != null) {
                if (country != null) {
                    locale = new Locale(lang, country);
                } else {
                    locale = new Locale(lang);
                }
            }
        }
    }

    /**
     * Attempt to pick a bootstrap profile to populate the AppAccountInfo with. If bootstrapServerUrl
     * is not set the bootstrap url will not be updated.
     * @param bootstrapServerUrl the bootstrap server url so the bootstrap url can be updated. can be null
     * @return always true
     */
    public static boolean applyBootstrapProfile(AppAccountInfo info, BootstrapProfile profile, String bootstrapServerUrl) {

        boolean profileSet = false;
        // info, profile and profile.getSettings() must be non-null; they are dereferenced without
        // checks.
        LOGGER.logDebug("setAccountBootstrapProfile()::info" + info.accountType + "::bootstrapServerUrl=" + bootstrapServerUrl + "::profile=" + profile.getName(), null);
        BootstrapSettings settings = profile.getSettings();

        // first set the bootstrap server url (optional)
        if(bootstrapInfo != null && bootstrapServerUrl != null && (bootstrapServerUrl.equals(bootstrapInfo.getIntlServerUrl())
                || bootstrapServerUrl.equals(bootstrapInfo.getChinaServerUrl()))) {
            info.setBootstrapServerUrl(bootstrapServerUrl, 0, false);
        }

        info.setBootstrapProfileName(profile.getName(), false);
        String updatedServiceHost = settings.getServiceHost();
        info.setServiceHost(updatedServiceHost, false);
        if(updatedServiceHost != null && !updatedServiceHost.startsWith("http")) {
            updatedServiceHost = EvernoteService.getProtocol() + updatedServiceHost;
        }

        String webUrl = settings.getWebUiUrl();
        // An empty web UI URL in the profile keeps the account's existing value.
        if(!TextUtils.isEmpty(webUrl)) {
            info.setWebUiUrl(webUrl, false);
        }

        info.setServiceUrl(updatedServiceHost, false);
        info.setAccountEmailDomain(settings.getAccountEmailDomain(), false);
        info.setMarketingUrl(settings.getMarketingUrl(), false);
        info.setSupportUrl(settings.getSupportUrl(), false);
        info.setCardscanUrl(settings.getCardscanUrl(), false);
        info.setEnableFacebookSharing(settings.isEnableFacebookSharing(), false);
        info.setEnableTwitterSharing(settings.isEnableTwitterSharing(), false);
        info.setEnableSingleNoteSharing(settings.isEnableSingleNoteSharing(), false);
        info.setEnableSharedNotebooks(settings.isEnableSharedNotebooks(), false);
        info.setEnableGiftSubscriptions(settings.isEnableGiftSubscriptions(), false);
        info.setEnableSponsoredAccounts(settings.isEnableSponsoredAccounts(), false);

        // update the version so we don't have to try and update the settings again
        try {
            // This must equal the 1656 checked in updateBootstrapForAccount. If they differ,
            // accounts are refreshed on every call.
            info.setBootstrapProfileUpdateVersion(1656, false);
        } catch (Exception e) {
            LOGGER.logError("error getting app version to set for bootstrap caching", e);
        }

        info.applyEdits();

        // Reached whenever no exception is thrown, so a normal return is always true.
        profileSet = true;
        LOGGER.logDebug("setAccountBootstrapProfile() resulting AppAccountInfo=" + info, null);
        return profileSet;
    }


    /**
     * Attempt to toggle the selected bootstrap profile between index 0 and 1.
     * @return toggled successfully
     */
    public static boolean toggleServerFlag() {
        // Index 0 becomes 1, and every other index becomes 0. The method always returns true.
        int index = BootstrapManager.getInstance().getSelectedIndex();
        BootstrapManager.getInstance().selectBootstrapProfile(index == 0 ? 1 : 0);
        return true;
    }


    /**
     * Update the profile settings for the account to the same bootstrap server as what was last retrieved
     * and the same profile.
     * @param context not used
     * @param info the account info to update with profile information
     * @return if the info was updated with new profile info
     */
    public static boolean updateBootstrapForAccount(Context context, AppAccountInfo info) throws VersionChecker.UnsupportedClientVersionException {

        if(info == null) {
            // no info to update so not sure how you got here
            LOGGER.logError("updateBootstrapInfoForAccount() info is null", null);
            return false;
        }

        // if version of settings is the current version then we don't need to update
        try {
            // Already at the current version, so nothing to refresh. If reading the version
            // throws, the refresh goes ahead anyway.
            if(info.getBootstrapProfileUpdateVersion() == 1656) {
                return false;
            }
        } catch (Exception e) {
            LOGGER.logError("error getting app version to set for bootstrap updating", e);
        }

        String currentProfileName = info.getBootstrapProfileName();
        boolean updatedBootstrap = false;
        boolean setToDefault = false;
        String bootstrapServerUrl = null;

        // if current profile is empty then fall back to the first profile that is not the China one
        if(TextUtils.isEmpty(currentProfileName)) {
            setToDefault = true;
            LOGGER.logError("updateBootstrapInfoForAccount() current bootstrap profile name is not set", null);
            if("https://stage-intl.example".equals(info.getServiceUrl())) {
                bootstrapServerUrl = "https://stage-intl.example"; // otherwise leave null
            }
        }

        LOGGER.logDebug("updateBootstrapInfoForAccount() attempt to update info before=" + info, null);

        String v2BootstrapUrl = info.getBootstrapServerUrl();
        if (bootstrapServerUrl != null) {
            v2BootstrapUrl = bootstrapServerUrl;
        }
        // the v2BootstrapUrl should now match the default or what we previously had it set to
        BootstrapClient client = new BootstrapClient(v2BootstrapUrl, info.getLocale());

        try {
            BootstrapClient.BootstrapResponse wrapper = client.getBootstrapResponse();
            if (wrapper.getBootstrapInfo() != null) {
                List<BootstrapProfile> profiles = wrapper.getBootstrapInfo().getProfiles();

                if(profiles != null) {
                    // The first matching profile wins, and the loop stops there. In normal mode
                    // names match case-insensitively.
                    for (BootstrapProfile profile : profiles) {
                        // if we are reverting to the default bootstrap see if there is a default profile
                        if(setToDefault) {
                            if(!"Evernote-China".equals(profile.getName())) {
                                //this is the default profile
                                applyBootstrapProfile(info, profile, wrapper.getServerUrl());
                                updatedBootstrap = true;
                                LOGGER.logDebug("updateBootstrapInfoForAccount() success! " + info, null);
                                break;
                            }
                        } else if (currentProfileName.equalsIgnoreCase(profile.getName())) {
                            // found the same profile so apply the info
                            applyBootstrapProfile(info, profile, wrapper.getServerUrl());
                            updatedBootstrap = true;
                            LOGGER.logDebug("updateBootstrapInfoForAccount() success! " + info, null);
                            break;
                        }
                    }
                } else {
                    LOGGER.logError("updateBootstrapInfoForAccount() profiles is null", null);
                }
            } else {
                LOGGER.logError("updateBootstrapInfoForAccount() bootstrapInfo is null", null);
            }
        } catch (VersionChecker.UnsupportedClientVersionException ucve) {
            throw ucve;
        } catch (Exception e) {
            LOGGER.logError("updateBootstrapInfoForAccount() failed", e);
        }

        // False when no profile matched, the response had no profiles, or the request failed.
        return updatedBootstrap;
    }

    public static boolean hasMultipleProfiles() {
        BootstrapClient.BootstrapResponse wrapper = BootstrapManager.getInstance().getWrapper();
        return !(wrapper == null || wrapper.getBootstrapInfo() == null || wrapper.getBootstrapInfo().getProfiles() == null || wrapper.getBootstrapInfo().getProfiles().size() <= 1);
    }
}
