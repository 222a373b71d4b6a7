package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.messageId
import app.device.LogcatLogger
import android.util.Log

/**
 * Routes incoming [CeEvent]s to the first matching [CeEventHandler] and
 * remembers that handler per message id.
 */
class CeEventRouter(val context: CeEventContext) {

    /**
     * Order matters: the first handler whose matches returns true wins, so an earlier entry
     * shadows any later one accepting the same event class.
     */
    private val handlers: ArrayList<CeEventHandler> = arrayListOf(
        ResponseEventHandler(0),
        ContentChangedEventHandler(),
        SetupDoneEventHandler(),
        ResponseEventHandler(1),
        ActionNotificationHandler(),
        ActionDeniedHandler(),
        MindMappingAnalyticsHandler(),
        CutMindMapEventHandler(1),
        CloudFontInfoHandler(),
        CommonEventHandler,
        SetResponseDataHandler(),
        TaskMindMapEventHandler(2),
        AppActionHandler(1),
        FullscreenEventHandler(2),
        FullscreenEventHandler(1),
        AppActionHandler(0),
        BookmarkAttachmentEventHandler(2),
        ThreadAttachmentEventHandler(1),
        CopyLinkPaywallEventHandler(1),
        ResponseEventHandler(2),
        RteTaskEventHandler(2),
        RteTaskEventHandler(1),
        TaskMindMapEventHandler(0),
        DownloadTemplateEventHandler(1),
        ActionNotificationHandler(),
        FetchResourceOrRemoveLinkHandler(1),
        BookmarkAttachmentEventHandler(1),
        RteMathAudioEventHandler(2),
        FetchResourceOrRemoveLinkHandler(0),
        CopyLinkPaywallEventHandler(2),
        BookmarkAttachmentEventHandler(0),
        CopyLinkPaywallEventHandler(0),
        CutMindMapEventHandler(0),
        RteMathAudioEventHandler(0),
        FullscreenEventHandler(0),
        VideoOrSmartTableHandler(0),
        DownloadTemplateEventHandler(0),
        RteTaskEventHandler(0),
        OpenTocPreviewHandler(),
        RteMathAudioEventHandler(1),
        TaskMindMapEventHandler(1),
        VideoOrSmartTableHandler(1),
        ActionNotificationHandler(),
        ThreadAttachmentEventHandler(0),
    )

    /** Cache from messageId → the first [CeEventHandler] that matched it. */
    private val handlerCache: MutableMap<String, CeEventHandler> = LinkedHashMap()

    /**
     * Single entry-point for every CE event arriving from the JS bridge.
     * Uses the cached handler for the event's messageId if there is one; otherwise
     * finds the first registered handler whose [CeEventHandler.matches] predicate
     * returns true, delegates to it and caches it.
     */
    fun route(ceEvent: CeEvent) {
        // The key depends only on the event's class, so every instance of one class shares a cache
        // entry.
        val messageId = messageId(ceEvent.javaClass)
        LogcatLogger.log(Log.DEBUG, null, null, "CeEventRouter route messageId is: $messageId $ceEvent")

        val cachedHandler = handlerCache[messageId]

        if (cachedHandler == null) {
            // Cache miss → iterate handlers, run the first match and cache it.
            handlers.firstOrNull { handler ->
                try {
                    // If matches or handle throws, the error is logged and the search moves on to
                    // the next handler, which may then handle and be cached.
                    if (handler.matches(ceEvent)) {
                        handler.handle(ceEvent, context)
                        handlerCache[messageId] = handler
                        // Inline firstOrNull makes this return from route. If nothing matches, the
                        // event is dropped without a log beyond the debug line.
                        return
                    }
                    false
                } catch (e: Exception) {
                    LogcatLogger.log(Log.ERROR, null, e, null)
                    false
                }
            }
        } else {
            // Cache hit → dispatch to cached handler directly, no iteration
            try {
                // matches is not checked again; whatever handler was cached for this key receives
                // the event.
                cachedHandler.handle(ceEvent, context)
            } catch (e: Exception) {
                LogcatLogger.log(Log.ERROR, null, e, null)
            }
        }
    }
}
