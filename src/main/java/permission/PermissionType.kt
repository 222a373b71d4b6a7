package permission

/** What an account level may do in the mind map editor, one bit each. */
enum class PermissionType(val value: Int) {
    PERMISSION_OUTLINE(1),
    PERMISSION_EXPORT_IMG(2),
    PERMISSION_NOTEBOOK_DIR(4)
}
