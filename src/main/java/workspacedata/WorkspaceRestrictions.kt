package workspacedata

/** What members may not do in a workspace; kept as bit flags in the workspaces table. */
class WorkspaceRestrictions(
    var isNoCreateNotebooks: Boolean = false,
    var isNoManageShares: Boolean = false,
    var isNoCanMoveNotebook: Boolean = false
) {
    fun toFlags(): Int = (if (isNoCreateNotebooks) 0x01 else 0) or
            (if (isNoManageShares) 0x02 else 0) or
            (if (isNoCanMoveNotebook) 0x04 else 0)

    companion object {
        @JvmStatic
        fun fromFlags(flags: Int) = WorkspaceRestrictions(flags and 0x01 != 0, flags and 0x02 != 0, flags and 0x04 != 0)
    }
}
