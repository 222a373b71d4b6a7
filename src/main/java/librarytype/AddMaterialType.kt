package librarytype

import com.obnevio.lightnote.R

/** The ways to add a material to the library, in the order the add dialog lists them. */
enum class AddMaterialType(val titleRes: Int) {
    CAMERA(R.string.library_add_camera),
    GALLERY(R.string.library_add_gallery),
    VIDEO(R.string.library_add_video),
    RECORD(R.string.library_add_record),
    FILE(R.string.library_add_file),
    WECHAT(R.string.library_add_wechat)
}
