/*
 * Builds shortcut display items for the current account and reports them through a
 * ShortcutCallback. loadShortcuts opens a ShortcutListCursor, walks its items, and for each one
 * reads intent, name, type, count, sort key, description and guid from the cursor, picks an icon
 * and a label, and adjusts notebook sync for notebook shortcuts. The whole list goes out in one
 * onShortcutsLoaded call on the calling thread, or onEmpty is called when the cursor has no items.
 * If the cursor fails to open, neither callback runs.
 */
package shortcut

import android.content.Context
import android.text.TextUtils
import com.evernote.ui.helper.ShortcutListCursor
import com.evernote.util.Global
import com.evernote.android.room.types.ShortcutType
import com.obnevio.lightnote.R
import java.util.ArrayList

class ShortcutLoader(private val context: Context, private val callback: ShortcutCallback) : ShortcutTask {
    /**
     * Reassigned on each loadShortcuts call, so reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mHelper: ShortcutListCursor

    override fun cancel() {

    }

    /**
     * Runs synchronously. The cursor calls for each item keep a fixed order, with the prepare,
     * ensureLoaded and refresh calls placed before the reads that follow them.
     */
    fun loadShortcuts() {
        val account = Global.accountManager().account
            mHelper = ShortcutListCursor(
                account,
                if (account.isRestricted()) 1 else 0
            )
            // When open fails, the method returns without notifying the callback.
            if (mHelper.open()) {
                val items = mHelper.getItems()
                if (items.isNotEmpty()) {
                    val shortcutList: ArrayList<ShortcutItem> = arrayListOf()
                    items.forEach {
                        val shortcutItem = ShortcutItem()
                        shortcutItem.intent = mHelper.getIntent(it.id)
                        shortcutItem.name = mHelper.getName(it.id)
                        shortcutItem.type = mHelper.getType(it.id)
                        mHelper.prepareItem(it.id)
                        mHelper.prepareLabel(it.id)
                        shortcutItem.count = mHelper.getCount(it.id)
                        shortcutItem.sortKey = mHelper.getSortKey(it.id)

                        // Maps the shortcut type to a drawable, and unmapped or null types give 0.
                        shortcutItem.iconRes = when (shortcutItem.type) {
                            ShortcutType.NOTE -> {
                                R.drawable.redesign_vd_shortcut_note
                            }
                            ShortcutType.STACK -> {
                                R.mipmap.ic_notebook_group
                            }
                            ShortcutType.NOTEBOOK -> {
                                R.drawable.redesign_vd_shortcut_notebook
                            }
                            ShortcutType.TAG -> {
                                R.drawable.redesign_vd_shortcut_tag
                            }
                            ShortcutType.SAVED_SEARCH -> {
                                R.drawable.redesign_vd_shortcut_search
                            }
                            ShortcutType.TRASH, ShortcutType.BUSINESS_TRASH -> {
                                R.drawable.redesign_vd_shortcut_trash
                            }
                            else -> 0
                        }

                        mHelper.ensureLoaded(it.id, 12)
                        shortcutItem.description = mHelper.getText(it.id, 10)
                        mHelper.refreshItem(it.id)
                        shortcutItem.guid = mHelper.getGuid(it.id)

                        // Label priority: both trash types use fixed strings, an item whose own
                        // type is 0 takes the cursor's default label, and anything else uses the
                        // name. For example, a TAG shortcut whose item type is 1 is labelled with
                        // its name.
                        if (shortcutItem.type == ShortcutType.TRASH) {
                            shortcutItem.label = context.getString(R.string.trash)
                        } else if (shortcutItem.type == ShortcutType.BUSINESS_TRASH) {
                            shortcutItem.label = context.getString(R.string.business_trash)
                        } else if (it.type == 0) {
                            shortcutItem.label = mHelper.getDefaultLabel(it.id)
                        } else {
                            shortcutItem.label = mHelper.getName(it.id)
                        }
                        if (shortcutItem.type == ShortcutType.NOTEBOOK || shortcutItem.type == ShortcutType.TAG || shortcutItem.type == ShortcutType.SAVED_SEARCH) {
                        }
                        val linkedNbName = mHelper.getText(it.id, 9)
                        // A null or empty label falls back to a linked-notebook format string, for
                        // TAG and NOTE only, filled with linkedNbName. If the format or the name
                        // is null, the label stays empty.
                        if (TextUtils.isEmpty(shortcutItem.label)) {
                            var format: String? = null
                            when (shortcutItem.type) {
                                ShortcutType.TAG -> {
                                    format = context.getString(R.string.shortcut_to_tag_from_linked_nb)
                                }
                                ShortcutType.NOTE -> {
                                    format = context.getString(R.string.shortcut_to_note_from_linked_nb)
                                }
                                else -> {
                                }
                            }
                            if (format != null && linkedNbName != null) {
                                shortcutItem.label = String.format(format, linkedNbName)
                            }
                        }
                        // Notebook sync rules: a linked notebook with a count above 0 has its sync
                        // updated and switched on, a linked one with count 0 is left alone, and an
                        // unlinked one has its sync removed. Other types never touch sync.
                        shortcutItem.isLinked = mHelper.isLinkedItem(it.id)
                        if (shortcutItem.type == ShortcutType.NOTEBOOK) {
                            if (shortcutItem.isLinked) {
                                if (shortcutItem.count > 0) {
                                    Global.accountManager().account.providerHelper.updateNotebookSync(shortcutItem.guid)
                                    Global.accountManager().account.providerHelper.setNotebookSyncOn(shortcutItem.guid)
                                }
                            } else {
                                Global.accountManager().account.providerHelper.removeNotebookSync(shortcutItem.guid)
                            }
                        }

                        shortcutList.add(shortcutItem)
                    }
                    // Delivered once, after every item has been built.
                    callback.onShortcutsLoaded(shortcutList)
                } else {
                    // Reached when the open cursor has no items.
                    callback.onEmpty()
                }
            }

    }
}
