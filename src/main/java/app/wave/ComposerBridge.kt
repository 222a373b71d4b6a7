/*
 * Wraps a JavaScript editor bridge that may be null and turns typed calls into Request objects
 * sent through execCommand or queryCommandValue. Until setEditor supplies a bridge, every command
 * is silently dropped. Arguments travel in one of two ways: sendAction passes a ready JSON string
 * through setJson, while dispatch and startSnapshot attach an object through setArgument.
 * fetchResources asks the editor for its resource list as JSON, keeps the entries that match a
 * hash and an optional reference, and hands the resulting attachments to a caller-supplied
 * function.
 */
package app.wave

import android.content.Context
import callback.AttachmentSaveCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.javascript.AttachmentCe
import com.evernote.note.composer.richtext.javascript.CeCommand.Command
import com.evernote.note.composer.richtext.javascript.CeCommand.Request
import com.evernote.note.composer.richtext.javascript.CeJavascriptBridge
import com.evernote.util.PropertyBag
import com.google.gson.Gson
import app.device.LogcatLogger
import org.json.JSONArray
import android.util.Log

class ComposerBridge(private val mContext: Context) {
    /**
     * Null until setEditor is called, and setEditor(null) detaches it again; each sender uses a
     * safe call, so commands issued meanwhile are lost rather than queued.
     */
    private var editor: CeJavascriptBridge? = null

    init {
        Gson()
    }

    fun setEditor(editor: CeJavascriptBridge?) {
        this.editor = editor
    }


    fun finishSnapshot() {
        dispatch(Command.SNAPSHOT_FINISH)
    }


    fun startSnapshot(title: String) {
        editor?.let { editor ->
            val action = Request(Command.SNAPSHOT_START)
            // The title travels as a PropertyBag argument object, not as a JSON string through
            // setJson.
            val bag = PropertyBag.of("title", title)
            action.setArgument(bag)
            editor.execCommand(action, true, null)
        }
    }

    fun activateApp(s: String?) {
        sendAction(Command.ACTIVATE_APP, s)
    }

    /**
     * Always waits and passes no callback; the string goes through setJson unchanged.
     */
    private fun sendAction(type: Command, json: String?) {
        val action = Request(type)
        action.setJson(json)
        editor?.execCommand(action, true, null)
    }

    // The callback is accepted but not passed on to the editor
    fun dispatch(
        action: Command,
        sParam: Any? = null,
        wait: Boolean = true,
        callback: AttachmentSaveCallback<Any?>? = null,
    ) {
        // A null sParam sends a bare request, and any other value becomes the argument; for
        // example, setDarkMode(true) sends DARK_MODE with the argument true.
        when (sParam) {
            null -> {
                val jsAction = Request(action)
                editor?.execCommand(jsAction, wait, null)
            }

            else -> {
                val jsAction = Request(action)
                jsAction.setArgument(sParam)
                editor?.execCommand(jsAction, wait, null)
            }
        }
    }

    fun createLink(url: String, noteTitle: String) {
        val json = PropertyBag.create()
        json.put("url", url)
        json.put("title", noteTitle)
        json.put("scrolldown", true)
        // The built bag's string form is sent as the JSON payload, carrying url, title and
        // scrolldown=true.
        sendAction(Command.CREATE_LINK, json.build().toString())
    }

    fun setDarkMode(bool: Boolean) {
        dispatch(action = Command.DARK_MODE, sParam = bool)
    }

    fun focusEditor() {
        // Sends the literal "focus" as the argument; the overload below sends the caller's JSON
        // string as an argument object rather than through setJson.
        dispatch(action = Command.RTE_FOCUS, sParam = "focus")
    }

    fun focusEditor(jsonParams: String) {
        dispatch(action = Command.RTE_FOCUS, sParam = jsonParams)
    }

    fun insertBlock() {
        dispatch(action = Command.PLACE_INSERT_BLOCK)
    }

    @Suppress("UNCHECKED_CAST")
    fun fetchResources(
        noteGuid: String?,
        hash: String,
        reference: String?,
        async: Boolean,
        e: (List<AttachmentCe>) -> Unit,
    ) {
        // A local copy keeps the null check valid for the rest of the method even if setEditor
        // swaps the field.
        val editor = editor
        if (editor == null) {
            // With no editor, the callback gets an empty list at once.
            e(ArrayList())
            return
        }
        editor.queryCommandValue(Request(Command.RESOURCES), async, AttachmentSaveCallback<String?> { result ->
            val json = result
            // Only a result that is neither null nor "undefined" (in any letter case) is parsed
            // and reported.
            if (json != null && !json.equals("undefined", ignoreCase = true)) {
                val resources = ArrayList<DraftResource>()
                try {
                    val jsonArray = JSONArray(json)
                    for (r in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(r)
                        // A missing url gives an empty string from optString, so that entry is
                        // kept; only the literal "undefined" skips it.
                        if (jsonObject.optString("url") != "undefined") {
                            // getString throws when hash or reference is absent; the catch below
                            // then ends the loop, and the resources collected so far are still
                            // delivered.
                            if (hash == jsonObject.getString("hash")) {
                                val resourceReference = jsonObject.getString("reference")
                                // A null reference accepts every resource with a matching hash
                                if (reference == null || reference == resourceReference) {
                                    val draftResource = AttachmentCe.createResource(
                                        mContext, noteGuid, jsonObject, hash, null
                                    )
                                    // Drops entries whose URI is null or whose string form is
                                    // "null".
                                    if (draftResource.uri != null && "null" != draftResource.uri.toString()) {
                                        resources.add(draftResource)
                                    }
                                }
                            }
                        }
                    }
                } catch (th: Throwable) {
                    LogcatLogger.log(Log.ERROR, null, th, null)
                }
                e(resources as List<AttachmentCe>)
            }
        })
    }

    fun resolveFormDialog(json: String) {
        sendAction(Command.RESOLVE_FORM_DIALOG, json)
    }

    fun setActive(active: Boolean) {
        dispatch(action = Command.ACTIVE, sParam = active)
    }
}
