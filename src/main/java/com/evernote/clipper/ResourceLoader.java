/*
 * Downloads text resources by URL on worker threads and hands each result to the request's
 * listener. Requests wait in a shared queue guarded by lock. Each ResourceLoadThread takes them
 * one at a time, uses the cache when it holds the URL, and otherwise fetches and escapes the
 * content. A thread that still finds the queue empty after one timed wait exits and removes itself
 * from threads.
 */
package com.evernote.clipper;

import app.log.AppLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ResourceLoader {

    protected static final AppLogger LOG = new AppLogger(ResourceLoader.class.getSimpleName(), null);

    /**
     * Live worker threads. A worker removes itself while holding lock, just before it exits.
     */
    protected List<Thread> threads = new ArrayList();

    protected final Object lock = new Object();

    protected LinkedList<ResourceRequest> queue = new LinkedList();
    /**
     * Looked up by URL before each download; a hit skips the network.
     */
    protected HashMap<String, String> cache = new HashMap();

    class ResourceRequest {
        String url;
        ResourceListener listener;

        public ResourceRequest(String url, ResourceListener resourceListener) {
            this.url = url;
            this.listener = resourceListener;
        }
    }

    interface ResourceListener {
        void onResourceLoaded(String url, String content);
    }

    class ResourceLoadThread extends Thread {
        ResourceLoadThread() {
        }

        @Override
        public void run() {
            LOG.logDebug("ResourceLoadThread - started",null);
            ResourceRequest request;
            while (true) {
                // Queue checks and removals happen under lock, so two workers never take the same
                // request.
                synchronized (ResourceLoader.this.lock) {
                    if (ResourceLoader.this.queue.size() > 0) {
                        request = ResourceLoader.this.queue.remove();
                    } else {
                        request = null;
                    }
                    if (request == null) {
                        try {
                            // Waits up to 500 ms, releasing lock meanwhile; a notify on lock ends
                            // the wait early. If the queue is still empty afterwards, the worker
                            // leaves.
                            ResourceLoader.this.lock.wait(500);
                        } catch (Exception e) {
                        }
                        if (ResourceLoader.this.queue.size() > 0) {
                            request = ResourceLoader.this.queue.remove();
                        }
                        if (request == null) {
                            ResourceLoader.this.threads.remove(this);
                            break;
                        }
                    }
                }
                // The download runs outside lock, so other workers and producers are not blocked
                // while it runs.
                String content = ResourceLoader.this.cache.get(request.url);
                if (content == null) {
                    long startTime = System.currentTimeMillis();
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new InputStreamReader(new URL(request.url).openConnection().getInputStream()), 8192);
                        StringBuilder builder = new StringBuilder();
                        String str = null;
                        while (true) {
                            // readLine drops line terminators, so the lines are joined with no
                            // separator.
                            str = reader.readLine();
                            if (str == null) {
                                break;
                            }
                            // Escape backslashes and quotes so the content can be embedded in a JS string
                            builder.append(str.replace("\\", "\\\\").replace("\"", "\\\""));
                        }
                        content = builder.toString();
                    } catch (Throwable th) {
                        // On failure, content stays null and the listener is still called, with
                        // null.
                        ResourceLoader.LOG.logDebug("Error downloading resource url=" + request.url, th);
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception e2) {
                                ResourceLoader.LOG.logDebug("Error while closing reader", e2);
                            }
                        }
                    }
                }
                final ResourceListener target = request.listener;
                final String fUrl = request.url;
                // The listener is called on this worker thread, once per request.
                target.onResourceLoaded(fUrl, content);
            }
            ResourceLoader.LOG.logDebug("ResourceLoaderThread - ended",null);
        }
    }
}
