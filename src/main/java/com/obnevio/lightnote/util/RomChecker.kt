/*
 * Detects which vendor Android skin the device runs, mostly by reading system properties through
 * the getprop shell command, with a reflective brand lookup for HarmonyOS. Each check is lazy, so
 * it runs on first access and its result is reused afterwards. A property counts as present when
 * getprop prints a non-empty first line.
 */
package com.obnevio.lightnote.util

import android.text.TextUtils
import app.util.AppUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object RomChecker {

    private val emuiCheck by lazy { !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui", "")) }

    val isEmui: Boolean get() = emuiCheck

    private val miuiCheck by lazy { !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", "")) }

    private val harmonyOsCheck by lazy {
        try {
            // Any throwable from the reflective lookup, including a missing class or method,
            // yields false.
            val cls = Class.forName("com.huawei.system.BuildEx")
            val getOsBrand = cls.getMethod("getOsBrand")
            "Harmony".equals(getOsBrand.invoke(cls).toString(), ignoreCase = true)
        } catch (e: Throwable) {
            false
        }
    }

    val isHarmonyOs: Boolean get() = harmonyOsCheck

    private val huaweiCheck by lazy { isEmui || isHarmonyOs }

    private val flymeCheck by lazy {
        val systemProperty = getSystemProperty("ro.build.display.id", "")
        // The lowercase comparison means any display id containing flyme in any letter case
        // matches.
        !TextUtils.isEmpty(systemProperty) && systemProperty.lowercase().contains("flyme")
    }

    private val oppoCheck by lazy { !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom", "")) }

    private val vivoCheck by lazy { !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version", "")) }

    private fun getSystemProperty(propName: String, defaultValue: String): String {
        var line: String = defaultValue
        var reader: BufferedReader? = null
        try {
            // 执行 shell 命令
            val resultProcess = Runtime.getRuntime()
                .exec("getprop $propName")
            reader = BufferedReader(InputStreamReader(resultProcess.inputStream), 1024)
            // Only the first line of the command's output is taken as the value.
            line = reader.readLine()
            reader.close()
        } catch (ignore: IOException) {
            // keeps the line already read, otherwise defaultValue
        } finally {
            // Closing again here covers the path where reading threw before the close above ran.
            try {
                reader?.close()
            } catch (ignore: IOException) {
                AppUtils.logInfo(ignore.message ?: "")
            }
        }
        return line
    }
}
