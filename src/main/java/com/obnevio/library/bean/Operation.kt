package com.obnevio.library.bean

/**
 * What a material's change is to the server: its status in the metadata sent and received.
 */
enum class Operation(val id: Int) {
    CREATE(1),
    UPDATE(2),
    DELETE(3)
}
