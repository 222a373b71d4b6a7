package com.evernote.android.plurals

/**
 * Exposes a shared PluralFormatter to whoever implements it.
 */
interface PluralFormatterProvider {

    val pluralFormatter: PluralFormatter
}
