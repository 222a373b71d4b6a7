package com.obnevio.library.bean

import pc.a_2

/**
 * Each a_2 value is the string form of the id; keep them matching.
 */
enum class ThirdPartyMaterialType(val id: Int) {
    @a_2(value ="0")
    NOT_SUPPORT_MATERIAL_TYPE(0),
    @a_2(value ="1")
    IMAGE_TYPE(1)
}
