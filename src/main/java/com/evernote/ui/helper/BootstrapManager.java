/*
 * Holds process-wide bootstrap state: the last bootstrap response, the index of the chosen
 * profile, session flags and feature flags. setBootstrapWrapper stores a response, resets the
 * selection to index 0 and pushes the resulting profile into a replaying relay, which
 * getProfileObservable exposes. getSelectedBootstrapProfile, getServiceHost and getUserStoreUrl
 * all derive from that response and index. Selection changes are announced with an app broadcast,
 * and the skip-bootstrap preference turns selection into a no-op. Most session flags are read and
 * written under the instance lock.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.util.SparseBooleanArray;

import app.api.BootstrapInfo;
import app.api.BootstrapProfile;
import app.api.BootstrapSettings;
import app.context.EvernoteBroadcasts;
import app.log.AppLogger;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.BootstrapClient;
import com.evernote.client.BootstrapUtil;
import com.evernote.client.EvernoteService;
import com.evernote.util.LocaleUtil;

import java.util.List;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.Relay;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public final class BootstrapManager {

    protected static final AppLogger logger = new AppLogger(BootstrapManager.class.getSimpleName(), null);

    /**
     * Last response given to setBootstrapWrapper; null until then, and while it is null every
     * derived getter returns null.
     */
    private BootstrapClient.BootstrapResponse wrapper;
    /**
     * Index into the response's profile list; starts at 0 and is stored without a bounds check, so
     * getSelectedBootstrapProfile falls back to 0 when it is past the end.
     */
    private int selectedIndex;
    private boolean signedIn = false;
    private boolean syncPending = false;
    private boolean fullSyncNeeded = false;
    private boolean profileChecked = false;
    private boolean ready = false;
    private boolean optedOut = false;
    private boolean upgradeRequired = false;
    /**
     * Keys that were never set read as false through hasFeatureFlag.
     */
    private SparseBooleanArray featureFlags = new SparseBooleanArray();
    private boolean initialized = false;

    /**
     * BehaviorRelay replays the latest profile to each new subscriber; serialized so accept may be
     * called from more than one thread.
     */
    private final Relay<BootstrapProfile> profileSubject;

    private BootstrapManager() {
        this.profileSubject = BehaviorRelay.<BootstrapProfile>create().toSerialized();
    }

    public static BootstrapManager getInstance() {
        return SingletonHolder.instance;
    }

    public synchronized void setFullSyncNeeded(boolean fullSyncNeeded) {
        this.fullSyncNeeded = fullSyncNeeded;
    }

    public synchronized void setProfileChecked(boolean profileChecked) {
        this.profileChecked = profileChecked;
    }

    public synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setFeatureFlag(int flag, boolean enabled) {
        this.featureFlags.put(flag, enabled);
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Clears only the four sync-cycle flags. signedIn, optedOut, initialized, upgradeRequired,
     * feature flags, the stored response and the selection all survive; reset clears more.
     */
    public synchronized void clearFlags() {
        this.syncPending = false;
        this.fullSyncNeeded = false;
        this.profileChecked = false;
        this.ready = false;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    /**
     * Selects the first bootstrap profile when the last bootstrap info has a profile list.
     */
    public boolean ensureBootstrapProfile() {
        // With the skip preference on, nothing is selected and false is returned.
        if(AppPreferences.SKIP_BOOTSTRAP.isEnabled())
        {
            return false;
        }
        try {
            // Goes through the singleton rather than this; with a private constructor they are the
            // same object.
            BootstrapClient.BootstrapResponse lastBInfo = SingletonHolder.instance.getWrapper();
            if (lastBInfo != null && lastBInfo.getBootstrapInfo() != null
                    && lastBInfo.getBootstrapInfo().getProfiles() != null) {
                SingletonHolder.instance.selectBootstrapProfile(0);
            }
            // Also true when there is no profile list to select from; only the skip preference or
            // an exception yields false.
            return true;
        } catch (Exception e) {
            logger.logError("Error setting bootstrap profile", e);
        }
        return false;
    }

    public BootstrapClient.BootstrapResponse getWrapper() {
        return wrapper;
    }

    public synchronized boolean isFullSyncNeeded() {
        return this.fullSyncNeeded;
    }

    public BootstrapProfile getSelectedBootstrapProfile() {
        BootstrapClient.BootstrapResponse wrapper = this.wrapper;
        if (wrapper == null) {
            logger.logDebug("getSelectedBootstrapProfile :: wrapper is null", null);
            return null;
        }
        BootstrapInfo bootstrapInfo = wrapper.getBootstrapInfo();
        if (bootstrapInfo == null) {
            logger.logDebug("getSelectedBootstrapProfile :: wrapper.getBootstrapInfo() is null", null);
            return null;
        }
        // An empty list is treated like a missing one and yields null.
        List<BootstrapProfile> profiles = bootstrapInfo.getProfiles();
        if (profiles == null || profiles.isEmpty()) {
            logger.logDebug("getSelectedBootstrapProfile :: info.getProfiles() is null or empty", null);
            return null;
        }
        BootstrapProfile selected;
        // Example: with three profiles and selectedIndex 5, the bounds check falls back to index
        // 0.
        if (profiles.size() > 1) {
            // If there is more than one, use what is stored
            selected = bootstrapInfo.getProfiles().get(selectedIndex < profiles.size() ? selectedIndex : 0);
        } else {
            // If there is only one, then that's the one we accept
            selected = bootstrapInfo.getProfiles().get(0);
        }
        logger.logDebug("getSelectedBootstrapProfile :: selected profile is " + BootstrapUtil.describeProfile(selected), null);
        return selected;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Null when there is no selected profile or the profile has no settings.
     */
    public String getServiceHost() {
        String ret = null;
        BootstrapProfile profile = getSelectedBootstrapProfile();
        if (profile != null) {
            BootstrapSettings settings = profile.getSettings();
            if (settings != null) {
                ret = settings.getServiceHost();
            }
        }
        return ret;
    }

    /** The user store of the selected profile's service, or null when no profile is selected. */
    public String getUserStoreUrl() {
        String host = getServiceHost();
        return host == null ? null : host + "/edam/user";
    }

    public boolean isUpgradeRequired() {
        return this.upgradeRequired;
    }

    public boolean hasFeatureFlag(int flag) {
        return featureFlags.get(flag);
    }

    public synchronized boolean isSignedIn() {
        return signedIn;
    }

    public boolean isOptedOut() {
        return optedOut;
    }

    public synchronized boolean isSyncPending() {
        return syncPending;
    }

    public synchronized boolean isProfileChecked() {
        return profileChecked;
    }

    /**
     * Without a selected profile the device locale decides; otherwise the profile name must equal
     * a fixed string exactly, case included.
     */
    public boolean isChinaProfile() {
        BootstrapProfile profile = getSelectedBootstrapProfile();
        if (profile == null) {
            return LocaleUtil.isChinese();
        }
        return "Evernote-China".equals(profile.getName());
    }

    public Observable<BootstrapProfile> getProfileObservable() {
        // With no response stored yet, starts a fetch on the IO scheduler without waiting for it;
        // the returned stream only emits once a profile is pushed into the relay.
        if (wrapper == null) {
            EvernoteService.getBootstrapInfo(Evernote.getAppContext(), null, null)
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }

        // distinctUntilChanged drops a profile equal to the previous one, so storing a response
        // that yields an equal profile does not notify subscribers again.
        return this.profileSubject.distinctUntilChanged();
    }

    /**
     * Clears every session flag except upgradeRequired; the response, the selection and the
     * feature flags are kept.
     */
    public synchronized void reset() {
        logger.logDebug("reset()", null);
        signedIn = false;
        syncPending = false;
        fullSyncNeeded = false;
        profileChecked = false;
        ready = false;
        optedOut = false;
        initialized = false;
    }

    public void selectBootstrapProfile(int selection) {
        if(AppPreferences.SKIP_BOOTSTRAP.isEnabled())
        {
            return;
        }
        logger.logDebug("selectBootstrapProfile(): select:" + selection, null);
        // The broadcast goes out only on a real change: moving from 0 to 1 sends it, reselecting 1
        // does not.
        boolean isDifferent = selectedIndex != selection;
        selectedIndex = selection;
        if (isDifferent) {
            EvernoteBroadcasts.sendEvernoteBroadcast(Evernote.getAppContext(), new Intent("com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED"));
        }
    }

    public synchronized void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setUpgradeRequired(boolean upgradeRequired) {
        this.upgradeRequired = upgradeRequired;
    }

    /**
     * Resetting to index 0 sends the change broadcast only if another index was selected before,
     * and nothing is reset when the skip preference is on. The relay gets a value only when the
     * new response yields a profile, so a response without profiles leaves subscribers on the
     * previous profile.
     */
    public void setBootstrapWrapper(BootstrapClient.BootstrapResponse wrapper) {
        logger.logDebug("setLastBootstrapInfoWrapper(): " + wrapper, null);
        this.wrapper = wrapper;
        selectBootstrapProfile(0);
        BootstrapProfile profile = getSelectedBootstrapProfile();
        if (profile != null) {
            profileSubject.accept(profile);
        }
    }

    public synchronized void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public void setOptedOut(boolean optedOut) {
        this.optedOut = optedOut;
    }

    public synchronized void setSyncPending(boolean syncPending) {
        this.syncPending = syncPending;
    }

    /**
     * The instance is built when this holder class is first loaded, which happens once,
     * thread-safely, on the first getInstance call.
     */
    static final class SingletonHolder {
        static final BootstrapManager instance = new BootstrapManager();
    }
}
