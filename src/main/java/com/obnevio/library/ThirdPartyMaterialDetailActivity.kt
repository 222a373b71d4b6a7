/*
 * Shows one third-party material that arrives as JSON in the launching intent, and lets the user
 * turn its image file into a note. onCreate parses the material, starts the view-model detail
 * load, sizes and loads the preview, and wires click listeners and observers that each receive
 * this activity. The create-note flag set in onCreate decides whether createNoteWithFile returns
 * its intent as this activity's result or starts it directly.
 */
package com.obnevio.library

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.note.composer.NewNoteAloneActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.library.bean.ThirdPartyMaterialImage
import com.obnevio.library.viewmodel.LibraryDetailViewModel
import com.obnevio.lightnote.R
import com.obnevio.lightnote.databinding.LibraryThirdPartyDetailBinding
import com.obnevio.lightnote.util.DisplayUtil
import content.NoteIntentValues
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import glide.roundcorner.RoundCornerTransform
import java.io.File

class ThirdPartyMaterialDetailActivity : EvernoteFragmentActivity() {

    companion object {
        const val DEFAULT_INT = 0
    }

    private val gaName = "ThirdPartyMaterialDetailActivity"

    internal val viewModel: LibraryDetailViewModel by viewModel()
    private val gson: Gson by inject()
    /**
     * Preview width in pixels is the screen width minus 24 dp. It is lazy so rootView exists when
     * it is first read; for example, a 1080 px screen with a 72 px margin gives 1008.
     */
    private val contentWidth by lazy { NetworkUtils.getScreenWidth() - DisplayUtil.dpToPx(rootView.context, 24f) }

    /**
     * Stays null if the intent lacks the extra or it parses to null; in that case onCreate
     * finishes early, so later setup can read it with !!.
     */
    private var material: ThirdPartyMaterial? = null

    // True when opened from the create-note flow: the result is handed back instead of starting a new note
    private var fromCreateNoteAction = false
    /**
     * Read-only access to the parsed material; null before onCreate sets it or when onCreate
     * finished early.
     */
    fun getMaterial() = material
    /**
     * Builds a CREATE_NEW_NOTE intent aimed explicitly at NewNoteAloneActivity that carries
     * imageFile as a file Uri stream. In create-note mode it becomes the OK result and the
     * activity finishes; otherwise it is started directly.
     */
    fun createNoteWithFile(imageFile: File) {
        if (fromCreateNoteAction) {
            AnalyticsTracker.trackEvent("Library", "click_apply_to_note", "preview_window", null)
        } else {
            AnalyticsTracker.trackEvent("Library", "click_create_note", "preview_window", null)
        }
        val intent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
            .run {
                // SOURCE is added only when this activity starts the note itself, not when the
                // intent is handed back as a result.
                if (!fromCreateNoteAction) {
                    putExtra("SOURCE", NoteIntentValues.SOURCE_LIBRARY)
                }
                component = ComponentName(
                    "com.obnevio.lightnote",
                    NewNoteAloneActivity::class.java.name
                )
                putParcelableArrayListExtra(
                    Intent.EXTRA_STREAM, arrayListOf(Uri.fromFile(imageFile))
                )
                putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)

                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The read grant lets the receiving activity open the file Uri.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        if (fromCreateNoteAction) {
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            startActivity(intent)
        }
    }

    override fun getGAName() = gaName

    override fun isPinLockable() = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding =
            DataBindingUtil.setContentView<LibraryThirdPartyDetailBinding>(this, R.layout.library_third_party_detail)
        binding.lifecycleOwner = this
        // Create-note mode is signalled by this action string arriving in EXTRA_TEXT, not by the
        // intent's own action.
        fromCreateNoteAction = "com.obnevio.action.CREATE_NEW_NOTE" == intent.getStringExtra(Intent.EXTRA_TEXT)
        if (intent.hasExtra("THIRD_PARTY_MATERIAL")) {
            // Parsing takes two steps: the material's content field is itself JSON holding the
            // image metadata.
            material = gson.fromJson(
                intent.getStringExtra("THIRD_PARTY_MATERIAL"),
                ThirdPartyMaterial::class.java
            ).also {
                it.materialImage = gson.fromJson(it.content, ThirdPartyMaterialImage::class.java)
            }
        }
        // The return keeps the rest of setup from running without a material.
        if (material == null) {
            ToastUtils.showToast(R.string.library_error_not_exist)
            finish()
            return
        }
        viewModel.loadDetail(material!!.id)
        // In create-note mode the save-to-library button is hidden; otherwise the note button is
        // relabelled to create a new note.
        if (fromCreateNoteAction) {
            binding.saveToLibrary.visibility = View.GONE
        } else {
            binding.saveToNote.text = getString(R.string.library_create_note)
        }
        binding.saveToNote.setOnClickListener(ThirdPartyDownloadClickListener(lifecycleScope, this@ThirdPartyMaterialDetailActivity))
        binding.saveToLibrary.setOnClickListener(ThirdPartySaveClickListener(lifecycleScope, this@ThirdPartyMaterialDetailActivity))
        binding.tvProtocol.setOnClickListener(ImageLicenseClickListener(lifecycleScope, this@ThirdPartyMaterialDetailActivity))
        binding.tvComplete.setOnClickListener(ThirdPartyMaterialClickListener(lifecycleScope, this@ThirdPartyMaterialDetailActivity))
        // Falls back to a square when the image metadata is missing. Height is width times ratio,
        // so 1008 px at 0.75 gives 756 px.
        val aspectRatio = material?.materialImage?.getAspectRatio() ?: 1f
        binding.ivMaterial.run {
            layoutParams.run {
                width = contentWidth.toInt()
                height = (contentWidth * aspectRatio).toInt()
            }
            // Reassigning layoutParams makes the view apply the changed size.
            this.layoutParams = layoutParams
        }
        val roundCornerPx = DisplayUtil.dpToPx(rootView.context, 4f).toFloat()
        // The thumbnail from the passed material shows at once with 4 dp corners while loadDetail
        // runs, with the placeholder covering the download.
        Glide.with(binding.ivMaterial)
            .load(material?.thumbnailUrl)
            .transform(RoundCornerTransform(roundCornerPx, roundCornerPx, roundCornerPx, roundCornerPx))
            .placeholder(R.drawable.vd_album_default)
            .into(binding.ivMaterial)
        // Results and errors from loadDetail arrive through these observers, which are bound to
        // this activity's lifecycle.
        viewModel.material.observe(this@ThirdPartyMaterialDetailActivity, ThirdPartyDetailObserver(this, binding))
        viewModel.error.observe(this, ThirdPartyErrorObserver(this))
        // The preview event records one of three entry points, based on the create-note flag and
        // the incoming SOURCE extra.
        if (fromCreateNoteAction) {
            if (NoteIntentValues.SOURCE_LIBRARY == intent.getStringExtra("SOURCE")) {
                AnalyticsTracker.trackEvent("Library", "show_image_preivew", "from_supernote", null)
            } else {
                AnalyticsTracker.trackEvent("Library", "show_image_preivew", "from_uno", null)
            }
        } else {
            AnalyticsTracker.trackEvent("Library", "show_image_preivew", "from_library", null)
        }
    }
}
