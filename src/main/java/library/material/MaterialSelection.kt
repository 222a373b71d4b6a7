/*
 * Holds the library's selection state as process-wide statics shared with Java callers, and
 * provides display helpers for materials. toggleSelection and clearSelection keep each material's
 * isSelected flag in step with whether it is in selectedMaterials, keyed by materialId.
 * updateAddMenuItem reads that map to enable or gray the add button in the stored menu, and does
 * nothing until menu is set. Callers should run it after changing the selection. The other
 * functions map view types, byte counts, second counts and file extensions to drawables or display
 * strings.
 */
package library.material

import android.content.Context
import android.view.Menu
import android.widget.TextView
import com.evernote.util.TextHighlightUtil
import com.obnevio.library.bean.Material
import com.obnevio.lightnote.R
import java.text.DecimalFormat
import java.util.Locale
import app.util.AppUtils

object MaterialSelection {
    @JvmStatic
    var currentMaterial: Material? = null
    @JvmStatic
    var isSelectionMode: Boolean = false
    @JvmStatic
    var menu: Menu? = null
    /**
     * Shows at most two decimals and drops trailing zeros, so 1536 bytes becomes "1.5" and 2048
     * bytes becomes "2".
     */
    private val sizeFormat = DecimalFormat("#.##")
    @JvmStatic
    val selectedMaterials = HashMap<String, Material>()

    @JvmStatic
    fun fromViewType(viewType: LibraryViewType) = when (viewType) {
        LibraryViewType.LIST -> R.drawable.vd_library_switch_list
        LibraryViewType.GRID -> R.drawable.vd_library_switch_grid
    }

    /**
     * Formats a byte count with 1024-based units (bytes, KB, MB, GB, TB).
     */
    @JvmStatic
    fun formatFileSize(context: Context?, size: Long): String = when {
        size < 1024 -> (StringBuilder(sizeFormat.format(size.toFloat()) + " ")
            .append(context?.resources?.getString(R.string.size_unit_bytes))
            .toString())
        // Example: 1536 is below 1048576, so it is divided once to 1.5 and gets the KB unit
        // string.
        size < 1024 * 1024 -> (StringBuilder(sizeFormat.format(size.toFloat() / 1024) + " ")
            .append(context?.resources?.getString(R.string.size_unit_kb))
            .toString())
        size < 1024 * 1024 * 1024 -> ((StringBuilder(sizeFormat.format(size.toFloat() / 1024 / 1024) + " ")
            .append(context?.resources?.getString(R.string.size_unit_mb))
            .toString()))
        // The Long literal is needed here because 1024 to the fourth power overflows Int; all
        // earlier limits fit in Int.
        size < 1024L * 1024 * 1024 * 1024 -> (StringBuilder(sizeFormat.format(size.toFloat() / 1024 / 1024 / 1024) + " ")
            .append(context?.resources?.getString(R.string.size_unit_gb))
            .toString())
        else -> (StringBuilder(sizeFormat.format(size.toFloat() / 1024 / 1024 / 1024 / 1024) + " ")
            .append(context?.resources?.getString(R.string.size_unit_tb))
            .toString())
    }

    @JvmStatic
    fun formatDuration(s: Long): String = when {
        // Zero and negative counts both show as "00:00".
        s <= 0 -> "00:00"
        // Example: 45 gives "00:45".
        s < 60 -> String.format(Locale.getDefault(), "00:%02d", s % 60)
        // Example: 125 gives "02:05".
        s < 3600 -> String.format(Locale.getDefault(), "%02d:%02d", s / 60, s % 60)
        else -> String.format(Locale.getDefault(), "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
    }

    @JvmStatic
    fun getIconForExtension(extension: String): Int {
        // The checks run in order and the first match wins: the image, audio and video extension
        // lists come first, then single document extensions looked up by index. Every comparison
        // ignores case.
        return if (TextHighlightUtil.isEmpty(extension)) {
            R.drawable.vd_library_icon_normal_file
        } else if (app.text.SqlTextHelper.imageExtensionValues().any { extension.equals(app.text.SqlTextHelper.imageExtension(it), ignoreCase = true) }) {
            R.drawable.vd_library_icon_photo
        } else if (app.text.TextJoinHelper.audioExtensionValues().any { extension.equals(app.text.TextJoinHelper.audioExtension(it), ignoreCase = true) }) {
            R.drawable.vd_library_icon_audio
        } else if (app.text.InfoLogHelper.videoExtensionValues().any { extension.equals(app.text.InfoLogHelper.videoExtension(it), ignoreCase = true) }) {
            R.drawable.ic_library_video_thumbnail
        } else if (extension.equals(app.text.AppStringHelper.documentExtension(9), ignoreCase = true)) {
            R.drawable.vd_library_icon_pdf
        } else if (extension.equals(app.text.AppStringHelper.documentExtension(4), ignoreCase = true)) {
            R.drawable.vd_library_icon_powerpoint
        } else if (extension.equals(app.text.AppStringHelper.documentExtension(7), ignoreCase = true)) {
            R.drawable.vd_library_icon_excel
        } else if (extension.equals(app.text.AppStringHelper.documentExtension(1), ignoreCase = true)) {
            R.drawable.vd_library_icon_word
        } else R.drawable.vd_library_icon_normal_file
    }

    @JvmStatic
    fun clearSelection() {
        // Flags are reset before the map is cleared, so no material still shows as selected after
        // it loses its entry.
        selectedMaterials.values.forEach { it.isSelected = false }
        selectedMaterials.clear()
    }

    @JvmStatic
    fun toggleSelection(material: Material) {
        // The material's own flag decides the direction, so calling this twice restores the
        // original state.
        if (material.isSelected) {
            material.isSelected = false
            selectedMaterials.remove(material.materialId)
        } else {
            material.isSelected = true
            // Adding a material with a null materialId throws here, before the map changes but
            // after its flag was set.
            selectedMaterials[material.materialId!!] = material
        }
    }

    // The add action is enabled only when every selected material has a local file.
    @JvmStatic
    fun updateAddMenuItem() {
        // Does nothing when menu is null or has no add item.
        menu?.let { menu ->
            menu.findItem(R.id.library_main_add)?.let { item ->
                val view = item.actionView.findViewById<TextView>(R.id.add_btn)
                // An empty selection always disables the action and grays its label.
                if (selectedMaterials.isEmpty()) {
                    item.setEnabled(false)
                    AppUtils.setTextColorRes(view, R.color.library_menu_gray)
                } else {
                    // Collects selected materials with no local file; the label turns green only
                    // when there are none.
                    val notLocal = selectedMaterials.values.filter { !it.hasLocalFile }
                    item.setEnabled(notLocal.isEmpty())
                    AppUtils.setTextColorRes(
                        view,
                        if (notLocal.isEmpty()) R.color.library_menu_green else R.color.library_menu_gray
                    )
                }
            }
        }
    }
}
