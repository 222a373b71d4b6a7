/*
 * Runs JavaScript commands in an EnWebView one at a time on the main thread. The state moves from
 * UNINITIALIZED to BUSY when init runs a script. From then on, submit runs a command at once only
 * when IDLE and otherwise queues it. runNextFromQueue either runs the next queued command or, when
 * the queue is empty, marks the executor IDLE, so callers must call it after each script to keep
 * the queue moving. Scripts from other threads are posted to a main-looper Handler and run in
 * handleMessage.
 */
package com.evernote.note.composer.richtext.javascript;

import app.log.AppLogger;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.util.EnWebView;
import com.evernote.util.FileNameUtils;
import com.evernote.util.Global;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class JavascriptExecutor implements Handler.Callback {
    protected static final AppLogger LOG = AppLogger.forClass(JavascriptExecutor.class);
    /**
     * Sentinel recognised by identity in runCommand, which shuts the webview down instead of
     * calling getScript; its id is Integer.MIN_VALUE.
     */
    public static final JavascriptCommand shutdownCommand = new JavascriptCommand(Integer.MIN_VALUE) {
        @Override
        String getScript() {
            throw new IllegalStateException("this should not get called");
        }
    };

    /**
     * Only IDLE lets submit run a command directly; UNINITIALIZED and BUSY both queue it.
     */
    private static final int UNINITIALIZED = 1;
    private static final int IDLE = 2;
    private static final int BUSY = 3;
    private static final int SHUTDOWN = 4;

    /**
     * javascript command execution is only allowed after the init script has been run
     */
    private int state = UNINITIALIZED;

    private final EnWebView webView;
    private final String initScript;
    private final Queue<JavascriptCommand> commandQueue = new LinkedList<>();
    /**
     * Bound to the main looper with this executor as callback, so posted scripts reach
     * handleMessage on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Static, so once any executor falls back to loadUrl, every executor in the process uses
     * loadUrl from then on.
     */
    protected static boolean forceUseLoadUrl = false;

    public JavascriptExecutor(EnWebView webView, String initScript) {
        this.webView = webView;
        this.initScript = initScript;
    }

    /**
     * Runs forceInitScript, not the constructor's initScript, unless the executor was already
     * initialized and force is false. The state becomes BUSY, so commands submitted afterwards
     * wait in the queue until runNextFromQueue is called.
     */
    public void init(String forceInitScript, boolean force) {
        synchronized (this) {
            boolean inited;
            synchronized (this) {
                inited = state != UNINITIALIZED;
            }
            if (inited && !force) {
                LOG.logWarn("this executor was already initialized", null);
            } else {
                LOG.logDebug("executing init script", null);
                executeScript(forceInitScript);
            }
        } // release lock
    }

    /**
     * @return true if the webview has been shutdown and can no longer be used
     */
    public synchronized boolean isShutdown() {
        return state == SHUTDOWN;
    }

    /**
     * Caller holds the lock; the shutdown sentinel moves to SHUTDOWN even if the webview throws,
     * so later submits are rejected.
     */
    private void runCommand(JavascriptCommand command) {
        if (command == shutdownCommand) {
            state = SHUTDOWN;
            try {
                webView.shutdown();
            } catch (Throwable t) {
                LOG.logError("Failed to shutdown webview", t);
            }
        } else {
            executeScript(command.getScript());
        }
    }

    /**
     * Runs the command directly if the executor is idle, otherwise queues it.
     */
    public synchronized void submit(JavascriptCommand command) {
        switch (state) {
            case IDLE:
                LOG.logDebug("executing directly", null);
                runCommand(command);
                break;
            case SHUTDOWN:
                LOG.logError("Command submitted after shutdown: " + command, null);
                break;
            default:
                commandQueue.add(command);
                break;
        }
    }

    @SuppressLint("NewApi")
    private void executeScript(String script) {
        // Marked BUSY before posting, so commands submitted while the script waits for the main
        // thread are queued rather than run ahead of it.
        state = BUSY;
        if (!NetworkUtils.isMainThread()) {
            LOG.logDebug("Posting script for execution on the main thread", null);
            handler.sendMessage(handler.obtainMessage(0, script));
            return;
        }
        // Before running, U+2029 and zero-width characters are stripped and U+2028 becomes the two
        // characters \n, since JavaScript engines can read them as line breaks inside string
        // literals.
        LOG.logDebug("executing js: " + redactForLog(script), null);

        // The trailing script runs after every command, even if the command throws.
        final String wrappedInitScript = String.format(Locale.US, "try{%s}catch(ex){console.error(ex);};%s;", script, initScript)
                .replaceAll("[\u2029\u200b\u200c\u200d\ufeff]", "")
                .replaceAll("[\u2028]", "\\\\n");
        if (forceUseLoadUrl) {
            LOG.logDebug("sForceUseLoadUrl: " + redactForLog(script), null);
            // javascript: URLs are percent-decoded, so % is escaped first; a script containing 50%
            // is sent as 50%25.
            webView.loadUrl("javascript:" + wrappedInitScript.replace("%", "%25"));
        } else {
            try {
                LOG.logDebug("evaluateJavascript: " + redactForLog(script), null);
                webView.evaluateJavascript(wrappedInitScript, null);
            } catch (IllegalStateException e) {
                // From now on all scripts are loaded as javascript: URLs.
                LOG.logError("evaluateJavascript failed, falling back to loadUrl", e);
                forceUseLoadUrl = true;
                executeScript(script); // retried only once, since forceUseLoadUrl is now set
            }
        }
    }

    /**
     * Keeps note content and other sensitive scripts out of the log.
     */
    private String redactForLog(String script) {
        // The first match wins, e.g. a script with both auth and paste logs as auth; find is
        // hidden only when the find feature is off.
        if (script.contains("plainText")) {
            return "********";
        } else if (FileNameUtils.indexOf(script, ".setup") != -1) {
            return "EN.setup";
        } else if (FileNameUtils.indexOf(script, "auth") != -1) {
            return "auth";
        } else if (FileNameUtils.indexOf(script, "rte.content") != -1) {
            return "rte.content";
        } else if (!Global.features().isFindEnabled() && FileNameUtils.indexOf(script, "find") != -1) {
            return "find";
        } else if (FileNameUtils.indexOf(script, "paste") != -1) {
            return "paste";
        } else {
            return script;
        }
    }

    public synchronized void runNextFromQueue() {
        if (state == SHUTDOWN) {
            LOG.logError("Webview is shut down, we should not be here", null);
        } else if (commandQueue.isEmpty()) {
            state = IDLE;
        } else {
            LOG.logDebug("executing from queue", null);
            runCommand(commandQueue.remove());
        }
    }

    /**
     * Removes the queued command with the given id, if there is one.
     */
    public synchronized JavascriptCommand removeCommand(int commandId) {
        // Only the first queued command with this id is removed; a command already running is not
        // in the queue, so null comes back.
        Iterator<JavascriptCommand> iterator = commandQueue.iterator();
        while (iterator.hasNext()) {
            JavascriptCommand item = iterator.next();
            if (item.getCommandId() == commandId) {
                iterator.remove();
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        synchronized (this) {
            // A reset since the post drops the script, as it drops queued commands.
            if (state != UNINITIALIZED) {
                executeScript((String) msg.obj);
            }
        }
        return true;
    }

    /**
     * Queued commands are dropped, and new submits are queued until init runs again.
     */
    public synchronized void reset() {
        state = UNINITIALIZED;
        commandQueue.clear();
    }
}
