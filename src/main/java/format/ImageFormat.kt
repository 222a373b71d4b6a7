package format

/** Image file formats the app writes, with their file-name extensions. */
enum class ImageFormat(val extension: String) {
    JPEG(".jpg")
}
