/*
 * Processes incoming push bundles one at a time on a single daemon pool thread, holding a wake
 * lock while any are queued. submit acquires the lock and queues processMessage. processMessage
 * finds the account, decodes and, if needed, decrypts the payload, and parses it as a Thrift
 * RealTimeNotification. A notification carrying a sync chunk or a previous event id is parked in
 * pendingNotifications under a new id, which travels to MessageSyncService in an intent and is
 * claimed later through takePendingNotification. Other outcomes either drop the message or fall
 * back to a full message sync.
 */
package com.evernote.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import android.util.Base64;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.MessageSyncService;
import com.evernote.messages.ByteArrayTransport;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.util.Global;
import app.log.AppLogger;
import notification.MessageNotification;
import notification.RealTimeNotification;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PushMessageProcessor {
    /**
     * Created lazily by the synchronized getInstance, so one instance serves the process.
     */
    private static PushMessageProcessor instance;
    protected static final AppLogger LOG = new AppLogger(PushMessageProcessor.class.getSimpleName(), null);
    private Context context;
    /**
     * Core size 0, at most 1 thread, a 10-second keep-alive and an unbounded queue. Tasks
     * therefore run one at a time in submission order on a single daemon thread, which ends after
     * 10 idle seconds.
     */
    private ThreadPoolExecutor executor;
    /**
     * Guards the wake lock and the queue-empty check, pairing each submit with the release check
     * in processMessage.
     */
    private final Object lock;
    private int nextNotificationId;
    private Map<Integer, MessageNotification> pendingNotifications;
    private PowerManager.WakeLock wakeLock;

    private PushMessageProcessor() {
        this.lock = new Object();
        this.pendingNotifications = new HashMap<>();
        this.context = Evernote.getAppContext();
        this.executor = new ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
            @Override // java.util.concurrent.ThreadFactory
            public Thread newThread(@NonNull Runnable runnable) {
                Thread thread = new Thread(runnable);
                thread.setDaemon(true);
                thread.setName("PushMessageProcessor");
                return thread;
            }
        });
    }

    public static synchronized PushMessageProcessor getInstance() {
        if (instance == null) {
            instance = new PushMessageProcessor();
        }
        return instance;
    }

    /**
     * Removes as it returns, so each id yields its notification once; an unknown or already-taken
     * id gives null.
     */
    public MessageNotification takePendingNotification(int i) {
        return this.pendingNotifications.remove(Integer.valueOf(i));
    }

    protected void processMessage(Bundle bundle) {
        try {
            Account account;
            try {
                // A missing or non-numeric "u" value lands in the catch, and the message is
                // dropped without syncing.
                account = Global.accountManager().findAccount(Integer.parseInt(bundle.getString("u")));
            } catch (Exception e) {
                LOG.logError("Couldn't even parse user id for message, dropping [][][][][][][][][][][][][][][][][][][][][[][]", e);
                return;
            }
            if (account == null) {
                LOG.logError("Message received for an account not on device, dropping it [][][][][][][][][][][][][][][][][][][][][[][]", null);
                return;
            }
            int syncState = MessageSyncService.syncState;
            // Set before the payload is parsed, so it takes effect even when the rest of the
            // processing fails.
            account.getPreferenceHelper().aggressiveMessagePolling.set(Boolean.FALSE);
            try {
                boolean encrypted = false;
                String payload = bundle.getString("p");
                String encryptedPayload = bundle.getString("e");
                // A non-empty "e" value wins over "p" and marks the data as encrypted.
                if (!TextUtils.isEmpty(encryptedPayload)) {
                    payload = encryptedPayload;
                    encrypted = true;
                }
                byte[] data = Base64.decode(payload, 0);
                if (encrypted) {
                    byte[] secret = null;
                    try {
                        secret = account.getInfo().getGcmSharedSecret();
                        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        // Mode 2 is Cipher.DECRYPT_MODE, and the account's shared secret is the
                        // AES key. If no secret is returned, the key constructor throws and secret
                        // is still null in the catch below.
                        cipher.init(2, new SecretKeySpec(secret, "AES"), new IvParameterSpec(new byte[16]));
                        data = cipher.doFinal(data);
                    } catch (Exception e) {
                        // Without a secret the push can't be read, but a sync still fetches the
                        // data; with a secret, a decryption failure drops the message.
                        if (secret == null) {
                            LOG.logError("Couldn't parse push message because of missing secret, just sync", e);
                            MessageSyncService.syncMessages(account);
                        } else {
                            LOG.logError("Couldn't parse push message so dropping", e);
                        }
                        return;
                    }
                }
                ByteArrayTransport transport = new ByteArrayTransport(data);
                TProtocol protocol = new com.evernote.thrift.protocol.TBinaryProtocol.Factory().getProtocol(transport);
                RealTimeNotification realTimeNotification = new RealTimeNotification();
                realTimeNotification.read(protocol);
                if (!realTimeNotification.isSetMessageNotification()) {
                    LOG.logError("RealTimeNotification didn't have a message notification, dropping [][][][][][][][][][][][][][][][][][][][][[][]", null);
                    return;
                }
                MessageNotification messageNotification = realTimeNotification.getMessageNotification();
                // Only notifications with a sync chunk or a previous event id are handed over; an
                // empty one triggers a full sync instead.
                if (messageNotification.isSetSyncChunk() || messageNotification.isSetPreviousEventId()) {
                    // Ids start at 0 and rise by one for each notification handed over, and only
                    // this worker thread advances them.
                    int notificationId = this.nextNotificationId;
                    this.nextNotificationId = notificationId + 1;
                    this.pendingNotifications.put(Integer.valueOf(notificationId), messageNotification);
                    Intent intent = new Intent();
                    Global.accountManager().putAccountInfo(intent, account);
                    intent.setAction("com.evernote.client.MessageStoreSyncService.PROCESS_PUSH_SYNC_NOTIFICATION_ACTION");
                    intent.putExtra("EXTRA_LOCAL_NOTIFICATION_ID", notificationId);
                    MessageSyncService.processIntent(intent);
                    LOG.logInfo("Successfully processed message", null);
                    return;
                }
                LOG.logDebug("empty MessageNotification received, will just sync !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", null);
                MessageSyncService.syncMessages(account);
            } catch (Throwable th) {
                // Any other failure, such as bad Base64 or Thrift data, ends in a full sync.
                LOG.logError("Error Processing message so will sync messages [][][][][][][][][][][][][][][][][][][][][[][]", th);
                MessageSyncService.syncMessages(account);
            }
        } finally {
            // Let the device sleep again once no more messages are queued
            synchronized (this.lock) {
                // The running task was already taken off the queue, so an empty queue means
                // nothing else is waiting. The lock is not reference counted, so one release ends
                // it however many submits acquired it.
                if (this.executor.getQueue().isEmpty()) {
                    this.wakeLock.release();
                }
            }
        }
    }

    public void submit(final Bundle bundle) {
        synchronized (this.lock) {
            PowerManager.WakeLock wakeLock = this.wakeLock;
            if (wakeLock == null) {
                // Flag 1 is PowerManager.PARTIAL_WAKE_LOCK. The 30-second timeout releases the
                // lock even if no release call is reached.
                this.wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(1, "wake: pushMessageProcessor");
                this.wakeLock.setReferenceCounted(false);
                this.wakeLock.acquire(30000L);
            } else if (!wakeLock.isHeld()) {
                this.wakeLock.acquire(30000L);
            }
            // Queuing inside the lock stops the worker from finding an empty queue and releasing
            // right after this submit acquired, which would leave the new task running without the
            // wake lock.
            this.executor.execute(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    PushMessageProcessor.this.processMessage(bundle);
                }
            });
        }
    }
}
