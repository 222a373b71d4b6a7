/*
 * Shows toasts from any thread by putting a ToastBuilder into a Message for a handler bound to the
 * main looper, which builds and shows the Toast there. Shown toasts are remembered weakly in a
 * list capped at ten, so cancelAll can cancel any that are still alive. The broadcast entry point
 * funnels into the same text path as direct callers.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.evernote.Evernote;

import app.log.AppLogger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * This is a static utility class for showing a Toast asynchronously with Handler.
 * This class is also a broadcast receiver listening on "com.evernote.util.TOAST",
 * with EXTRA_MSG and EXTRA_DURATION (optional, defaults to long) included in the Intent,
 * so a Toast can be shown in a non-blocking way.
 */
public class ToastUtils extends BroadcastReceiver {
    public static final int DURATION_SHORT = Toast.LENGTH_SHORT;

    protected static final AppLogger logger = AppLogger.forClass(ToastUtils.class);

    /**
     * Only ToastHandler.handleMessage touches this list, and it runs on the main thread, so no
     * locking is used. Weak references mean the list does not keep toasts in memory once nothing
     * else refers to them.
     */
    protected static final LinkedList<WeakReference<Toast>> recentToasts = new LinkedList<WeakReference<Toast>>();

    /**
     * Uses a long duration and no gravity, so the Toast keeps its default position.
     */
    public static void showToast(@StringRes int messageStringId) {
        showToastWithGravity(messageStringId, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
    }

    public static void showToastText(CharSequence message, int duration) {
        new ToastBuilder(message, duration).show();
    }

    public static void showToastWithDuration(@StringRes int messageStringId, int duration) {
        showToastWithGravity(messageStringId, duration, Gravity.NO_GRAVITY);
    }

    public static void showToastWithGravity(@StringRes int messageStringId, int duration, int gravity) {
        new ToastBuilder(messageStringId, duration).setGravity(gravity).show();
    }

    /**
     * The cancel request goes through the same handler queue, so it runs after any show messages
     * already posted.
     */
    public static void cancelAll() {
        Message.obtain(toastHandler, MSG_CANCEL).sendToTarget();
    }

    /**
     * Unlike the show methods, this returns an unshown Toast and bypasses both the message filter
     * and the recent-toasts list.
     */
    public static Toast makeToast(@StringRes int messageStringId, int duration) {
        String message = app.text.AppStringHelper.getAppString(messageStringId);
        return Toast.makeText(Evernote.getAppContext(), message, duration);
    }

    public ToastUtils() {
    }

    public static class ToastBuilder {

        /**
         * While this stays NO_GRAVITY, build() leaves the position at its default and ignores both
         * offsets.
         */
        int gravity = Gravity.NO_GRAVITY;

        CharSequence message;

        int duration;

        int xOffset = 0;

        int yOffset = 0;

        /**
         * When false, the shown toast is not added to recentToasts, so cancelAll cannot cancel it.
         */
        boolean recordToast = true;

        public ToastBuilder(CharSequence message, int duration) {
            this.message = message;
            this.duration = duration;
        }

        /**
         * The resource string is resolved here, on the constructing thread, not when the toast is
         * shown.
         */
        public ToastBuilder(@StringRes int messageStringId, int duration) {
            this.message = app.text.AppStringHelper.getAppString(messageStringId);
            this.duration = duration;
        }

        public ToastBuilder(int duration, int gravity, boolean recordToast, CharSequence message,
                            int xOffset, int yOffset) {
            this.duration = duration;
            this.gravity = gravity;
            this.recordToast = recordToast;
            this.message = message;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        public ToastBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToastBuilder disableRecording() {
            recordToast = false;
            return this;
        }

        public ToastBuilder setOffset(int xOffset, int yOffset) {
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            return this;
        }

        /**
         * Null messages, and any message whose text contains "com." or "exception", are dropped
         * without a toast. The match is case-sensitive: "IOException" is shown, while "an
         * exception occurred" is not.
         */
        public void show() {
            if (message != null
                    && !message.toString().contains("com.")
                    && !message.toString().contains("exception")) {
                // The builder itself travels as the message object and is read on the main thread,
                // so changes made to it after show() but before handling appear in the toast.
                Message.obtain(toastHandler, MSG_SHOW, this).sendToTarget();
            }
        }

        public Toast build() {
            Toast toast = Toast.makeText(Evernote.getAppContext(), message, duration);
            if (gravity != Gravity.NO_GRAVITY) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            return toast;
        }
    }

    private static final int MSG_SHOW = 1;

    private static final int MSG_CANCEL = 2;

    protected static final Handler toastHandler = new ToastHandler();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Both the action and a non-empty EXTRA_MSG are required. The duration defaults to long
        // when EXTRA_DURATION is absent.
        if (intent != null && "com.evernote.util.TOAST".equals(intent.getAction())
                && !TextUtils.isEmpty(intent.getStringExtra("EXTRA_MSG"))) {

            int toastLength = intent.getIntExtra("EXTRA_DURATION", Toast.LENGTH_LONG);
            ToastUtils.showToastText(intent.getStringExtra("EXTRA_MSG"), toastLength);
        }
    }

    private static class ToastHandler extends Handler {
        public ToastHandler() {
            // Binding to the main looper means toasts are created and shown on the UI thread,
            // whichever thread sent the message.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_SHOW:
                        ToastBuilder toastBuilder = (ToastBuilder) msg.obj;
                        Toast toast = toastBuilder.build();
                        toast.show();
                        if (toastBuilder.recordToast) {
                            // When ten entries are held, the oldest is evicted, so the eleventh
                            // toast pushes out the first.
                            if (recentToasts.size() == 10) {
                                recentToasts.removeFirst();
                            }
                            recentToasts.add(new WeakReference<Toast>(toast));
                        }
                        break;
                    case MSG_CANCEL:
                        // Every live toast is cancelled. The list is then cleared even if a cancel
                        // threw, because the inner catch only logs.
                        if (!recentToasts.isEmpty()) {
                            try {
                                for (WeakReference<Toast> wref : recentToasts) {
                                    Toast t = wref.get();
                                    if (t != null) {
                                        t.cancel();
                                    }
                                }
                            } catch (Exception ex) {
                                logger.logError("handleMessage - exception thrown: ", ex);
                            }
                            recentToasts.clear();
                        }
                        break;
                }
            } catch (Exception ex) {
                logger.logError("handleMessage - exception thrown: ", ex);
            }
        }
    }
}
