package library.material

/** How the material library lays out its items: a list, or a grid of thumbnails. */
enum class LibraryViewType(val id: Int) {
    LIST(0),
    GRID(1)
}
