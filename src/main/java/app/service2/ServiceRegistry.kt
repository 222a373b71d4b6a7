/*
 * Holds one fixed map from service classes to integer ids. The ten ids are distinct and run from
 * 2147000000 to 2147000015 with gaps, all below Int.MAX_VALUE.
 */
package app.service2

import com.evernote.client.BackgroundService
import com.evernote.client.EvernoteService
import com.evernote.client.MessageSyncService
import com.evernote.client.ReminderService
import com.evernote.client.SyncService
import com.evernote.clipper.WebClipperService
import com.evernote.widget.EvernoteWidgetListService
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.lightnote.appwidget.MemoAppWidgetService
import com.obnevio.material.vip.common.sync.MaterialSyncService

/**
 * Ids assigned to each service class.
 */
object ServiceRegistry {
private val service: Map<Class<*>, Int> = mapOf(
    WebClipperService::class.java to 2147000000,
    EvernoteService::class.java to 2147000001,
    EvernoteWidgetListService::class.java to 2147000003,
    ReminderService::class.java to 2147000004,
    MessageSyncService::class.java to 2147000005,
    BackgroundService::class.java to 2147000006,
    SyncService::class.java to 2147000007,
    LibrarySyncService::class.java to 2147000010,
    MaterialSyncService::class.java to 2147000013,
    MemoAppWidgetService::class.java to 2147000015
)

    /**
     * getServices and jobIds return the same map instance, which is typed as a read-only Map, so
     * callers cannot add entries through it.
     */
    @JvmStatic
    fun getServices(): Map<Class<*>, Int> = service

    @JvmStatic
    fun jobIds(): Map<Class<*>, Int> = service
}
