/*
 * Orders tags by ascending level, so a level-1 root sorts before its children.
 */
package com.evernote.android.room.entity

/**
 * 比较器，按照标签层级（[BelvoRo.level]）排序
 */
internal class TagLevelComparator : Comparator<BelvoRo> {
    override fun compare(o1: BelvoRo, o2: BelvoRo): Int = compareValues(o1.level, o2.level)
}
