/*
 * A TreeItem that gives back its source data, typed by the caller, or null.
 */
package com.obnevio.lightnote.bean

import app.tree.TreeItem

interface OriginDataHolder : TreeItem {
    fun <T> getOriginData(): T?
}
