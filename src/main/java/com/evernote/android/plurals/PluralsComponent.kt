package com.evernote.android.plurals

/**
 * A component that hands out the plural formatter.
 */
interface PluralsComponent {
    fun getPluralsProvider(): PluralFormatter

    fun plurals(): PluralFormatter = getPluralsProvider()
}
