package com.evernote.client;

import androidx.annotation.Nullable;

import app.log.AppLogger;
import app.random.RandomSource;

import com.evernote.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Logic for calculating exponential backoff on fetching data.
 *
 * <p/>
 * 1. Use {@link #setNextSyncDelay(String, long)} to set the delay requested by the server
 * <p/>
 * 2. Use {@link #backOff(String)} to increase the delay after an error occurs
 * <p/>
 * Use {@link #isTimeToSync(String)} to check if the delay has passed
 * <p/>
 * Use {@link #retryAll()} to back off all identifiers that already had a delay applied
 * <p/>
 * Use {@link #calculateNextSyncTime()} to determine the earliest next sync occurs
 */
public class SyncBackoffTracker {

    static final AppLogger log = new AppLogger(SyncBackoffTracker.class.getSimpleName(), null);

    private final ObjectUtil clock;
    public long maxDelayMillis;
    public long baseDelayMillis;

    private final RandomSource retryPolicy;

    private final double jitter;

    /**
     * Pending delays, set by backOff or setNextSyncDelay and not yet turned into sync times.
     */
    private final Map<String, Long> backoffDelays = new HashMap<>();
    /**
     * Delays consumed by the last calculateNextSyncTime. backOff grows its delay from these.
     */
    private final Map<String, Long> appliedDelays = new HashMap<>();
    /**
     * Absolute sync times in ms. Entries are replaced but never removed.
     */
    private final Map<String, Long> nextSyncTimes = new HashMap<>();
    /**
     * A count of 0 or no entry means the next backOff keeps the delay unchanged.
     */
    private final Map<String, Integer> failureCounts = new HashMap<>();


    public SyncBackoffTracker(ObjectUtil clock,
                              RandomSource retryPolicy,
                              long baseDelayMillis,
                              long maxDelayMillis,
                              double jitter) {
        this.clock = clock;
        this.retryPolicy = retryPolicy;
        this.baseDelayMillis = baseDelayMillis;
        this.maxDelayMillis = maxDelayMillis;
        this.jitter = jitter;
    }

    /**
     * Calculates the earliest next sync time from the pending delays, which are then moved to the applied delays.
     *
     * @return the earliest (absolute) time to sync over all identifiers, or 0 if there is none.
     * @throws java.lang.IllegalStateException if neither {@link #backOff(String)} nor {@link #setNextSyncDelay(String, long)}
     *                                         has been called at least once prior to this method.
     */
    public synchronized long calculateNextSyncTime() throws IllegalStateException {
        // Normal sync time for all values in backoff delays
        Objects.requireNonNull(clock);
        long currentTime = System.currentTimeMillis();
        for (Map.Entry<String, Long> backOffEntry : backoffDelays.entrySet()) {
            nextSyncTimes.put(backOffEntry.getKey(), backOffEntry.getValue() + currentTime);
        }

        // No delay has been set yet
        if (nextSyncTimes.isEmpty()) {
            // Depends on nextSyncTimes, not on the pending delays. Once any sync time exists,
            // later calls succeed even with nothing pending.
            throw new IllegalStateException(
                "Must call at least one setBackOffDelay or setNextSyncDelay prior to calculateNextSyncTime");
        }

        // Debug logging, and calculate min value
        StringBuilder nextSyncTimeLogF = new StringBuilder();
        nextSyncTimeLogF.append("calculateNextSyncTime() --> ");
        long minNextSyncTime = Long.MAX_VALUE;
        String lowestNextTimeUser = "null";
        for (Map.Entry<String, Long> nextSyncEntry : nextSyncTimes.entrySet()) {
            Objects.requireNonNull(clock);
            nextSyncTimeLogF.append(nextSyncEntry.getKey())
                .append(":")
                .append((nextSyncEntry.getValue() - System.currentTimeMillis()))
                .append(", ");

            // Entries from earlier calls take part too, even if already past, so the result can
            // lie in the past.
            if (nextSyncEntry.getValue() < minNextSyncTime) {
                minNextSyncTime = nextSyncEntry.getValue();
                lowestNextTimeUser = nextSyncEntry.getKey();
            }
        }

        nextSyncTimeLogF
            .append(" smallest = ")
            .append(lowestNextTimeUser)
            .append(":")
            .append(minNextSyncTime);
        log.d(nextSyncTimeLogF.toString(), null);

        // Reset
        // so the next time this is called we are doing fresh
        appliedDelays.putAll(backoffDelays);
        // After clearing, a call without new delays recomputes nothing and returns the earliest
        // existing time.
        backoffDelays.clear();

        return minNextSyncTime == Long.MAX_VALUE ? 0 : minNextSyncTime;
    }

    /**
     * Checks whether the next sync time for {@code identifier} has been reached.
     *
     * @param identifier a key to track a query/object/etc.
     * @return Is it time to sync {@code identifier}
     * @throws IllegalArgumentException if identifier is null
     */
    public synchronized boolean isTimeToSync(@Nullable String identifier) {
        if (identifier == null) {
            throw new IllegalArgumentException("Can't have null identifier.");
        }
        // Identifiers never scheduled are always due.
        if (nextSyncTimes.containsKey(identifier)) {
            long nextSyncTime = nextSyncTimes.get(identifier);
            Objects.requireNonNull(clock);
            if (nextSyncTime > System.currentTimeMillis()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Increments the backoff for all identifiers that already had a delay applied.
     */
    public synchronized void retryAll() {
        // backOff changes only the pending delays and failure counts, not appliedDelays, so
        // iterating its keys here does not conflict with it.
        for (String identifier : appliedDelays.keySet()) {
            backOff(identifier);
        }
    }

    /**
     * Increments the backoff for {@code identifier}
     *
     * @param identifier an identifier that represents the type of data that has not been synced and that should be retried
     */
    public synchronized void backOff(String identifier) {
        // Backoff after a failure
        Integer failure = failureCounts.get(identifier);
        long retry;
        // Growth starts from the applied delay, which only changes in calculateNextSyncTime.
        // Repeated backOff calls between those start again from the same value.
        if (appliedDelays.containsKey(identifier)) {
            retry = appliedDelays.get(identifier);
        } else {
            retry = baseDelayMillis;
        }
        // The first failure keeps the delay as is.
        if (failure == null || failure == 0) {
            backoffDelays.put(identifier, retry);
            failureCounts.put(identifier, 1);
        } else {
            // exponential backoff
            if (retry < maxDelayMillis) {
                Objects.requireNonNull(retryPolicy);
                // Multiplies by a random factor in [1.6, 2.4). For example, 3000 ms becomes 4800
                // to 7200 ms. The random value comes from Math.random; retryPolicy is only checked
                // for null.
                retry = (long) ((Math.random() * 0.8 + 0.6) * (double) retry + retry);
                // Capped at maxDelayMillis. A delay already at or above the maximum skips the
                // growth and is kept unchanged, even if it is larger.
                if (retry > maxDelayMillis) {
                    retry = maxDelayMillis;
                }
            }

            backoffDelays.put(identifier, retry);
            failureCounts.put(identifier, failure + 1);
        }
    }

    /**
     * Sets the next sync delay requested by the server and resets the failure count of {@code identifier}.
     * The first delay set for an identifier is scaled by the random jitter.
     *
     * @param identifier the identifier to use as key
     * @param delay      the amount of time that needs to pass before syncing again
     */
    public synchronized void setNextSyncDelay(@Nullable String identifier, long delay) {
        // Resets failures, so the next backOff keeps the delay instead of growing it.
        failureCounts.put(identifier, 0);

        // Sanitize
        if (delay < 0) {
            delay = 0;
        }
        // Randomize  delay if first sync
        if (!appliedDelays.containsKey(identifier)) {
            log.d("setNextSyncDelay: first time setting sync delay for " + identifier + ", choosing a random delay between 0 and " + delay, null);
            // jitter is in [0, 1). For example, jitter 0.25 and delay 70000 give 17500. The result
            // replaces any pending delay for the identifier.
            delay = (long) (jitter * (double) delay);
        }
        log.d("setNextSyncDelay: " + identifier + " : " + delay, null);

        // Set the delay
        backoffDelays.put(identifier, delay);
    }
}
