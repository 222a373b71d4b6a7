/*
 * Fills plural templates through a PlurrImpl built once for the device's resolved language.
 * Resource overloads load the string, then send one name/value pair to the map-based format and
 * several pairs, flattened as name1, value1, name2, value2, to the vararg format. Any exception
 * from plurr is logged at ERROR and the template is returned unchanged, so callers never see a
 * formatting failure.
 */
package com.evernote.android.plurals

import android.content.Context
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import app.prefs.resolveLocale
import java.util.Locale
import logging.Logger
import android.util.Log

class PluralFormatter(private val context: Context) {

    /**
     * Setting this later does not change plurr, which keeps the language it was built with.
     */
    @VisibleForTesting
    var locale: Locale
    private val plurr: PlurrImpl

    init {
        locale = resolveLocale(context.resources.configuration, null, 1)
        plurr = PlurrImpl(locale.language)
    }

    fun format(@StringRes template: Int, name: String, value: String): String {
        return format(context.getString(template), name, value)
    }

    fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String): String {
        return format(context.getString(template), *arrayOf(name1, value1, name2, value2))
    }

    fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String, name3: String, value3: String): String {
        return format(context.getString(template), *arrayOf(name1, value1, name2, value2, name3, value3))
    }

    fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String, name3: String, value3: String, name4: String, value4: String): String {
        return format(context.getString(template), *arrayOf(name1, value1, name2, value2, name3, value3, name4, value4))
    }

    fun format(template: String, value: Any): String {
        return format(template, value.toString())
    }

    fun format(template: String, value: String): String {
        // With three String arguments this resolves to the map overload, not the vararg one, so
        // format("...", "3") fills the placeholder named "N" with "3".
        return format(template, "N", value)
    }

    fun format(template: String, name: String = "N", value: String): String {
        var result = template
        try {
            result = plurr.format(template, mutableMapOf(name to value))
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, e, "format(): returns template for plural")
            }
        }
        return result
    }

    /**
     * Args are read as alternating names and values, matching the flattened arrays built by the
     * resource overloads.
     */
    fun format(template: String, vararg args: String): String {
        var result = template
        try {
            result = plurr.format(template, args)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, e, "format(): returns template for plural")
            }
        }
        return result
    }

}
