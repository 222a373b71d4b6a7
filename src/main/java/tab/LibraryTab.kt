package tab

/**
 * The tabs of the material library, in the order of their positions: all materials, pictures,
 * files, audio, video and others.
 */
enum class LibraryTab {
    TAB_ALL,
    TAB_PICTURE,
    TAB_FILES,
    TAB_AUDIO,
    TAB_VIDEO,
    TAB_OTHER
}
