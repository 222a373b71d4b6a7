package com.evernote.client;

import app.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds four strings, a count and a callback list. Setters do not notify anyone; callers must
 * invoke notifyCallbacks themselves.
 */
public class AccountRegistry {
    private static final AppLogger LOGGER = new AppLogger(AccountRegistry.class.getSimpleName(), null);
    /**
     * The two instances are independent, so getInstance and getSynchronizedInstance never return
     * the same object.
     */
    protected static AccountRegistry instance = null;
    protected static AccountRegistry synchronizedInstance = null;

    protected List<Callback> callbacks = new ArrayList<>();

    private String firstValue;
    private String fourthValue;
    private int count = 0;
    private String thirdValue;
    private String secondValue;

    /**
     * The lazy check is not synchronized.
     */
    public static AccountRegistry getInstance() {
        if (instance == null) {
            instance = new AccountRegistry();
        }

        return instance;
    }

    public static AccountRegistry getSynchronizedInstance() {
        // Double-checked: the second null check runs under the class lock, so only one thread
        // creates the instance.
        if (synchronizedInstance == null) {
            synchronized (AccountRegistry.class) {
                if (synchronizedInstance == null) {
                    synchronizedInstance = new AccountRegistry();
                }
            }
        }

        return synchronizedInstance;
    }

    public void addCallback(Callback callback) {
        // Null callbacks are ignored. Duplicates are kept and run once per registration.
        if (callback == null) {
            return;
        }
        this.callbacks.add(callback);
    }

    public String getFourthValue() {
        return fourthValue;
    }

    public String getThirdValue() {
        return thirdValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public int getCount() {
        return count;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public void removeCallback(Callback callback) {
        this.callbacks.remove(callback);
    }

    public void setFourthValue(String value) {
        this.fourthValue = value;
    }

    public void setThirdValue(String value) {
        this.thirdValue = value;
    }

    public void setSecondValue(String value) {
        this.secondValue = value;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setFirstValue(String value) {
        this.firstValue = value;
    }

    public void notifyCallbacks() {
        // Callbacks run in registration order on the caller's thread.
        for (AccountRegistry.Callback c : this.callbacks) {
            c.callback();
        }
    }

    public interface Callback {
        void callback();
    }
}
