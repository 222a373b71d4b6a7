package com.obnevio.library

import com.obnevio.library.bean.Material
import org.junit.Assert.assertEquals
import org.junit.Test

/** The library's sort orders: by name from A, by size and by creation from the largest and newest. */
class MaterialSortTest {

    private fun material(name: String, size: Long, created: Long) = Material().apply {
        this.name = name
        resourceSize = size
        createTime = created
    }

    private val materials = listOf(material("b", 5, 30), material("a", 9, 10), material("c", 1, 20))

    @Test
    fun namesRiseWhileSizesAndCreationTimesFall() {
        assertEquals(listOf("a", "b", "c"), materials.sortedWith(NameComparator()).map { it.name })
        assertEquals(listOf("a", "b", "c"), materials.sortedWith(ResourceSizeComparator()).map { it.name })
        assertEquals(listOf("b", "c", "a"), materials.sortedWith(CreateTimeComparator()).map { it.name })
    }
}
