/*
 * Gson deserializer that reads a JSON number as a BigDecimal and falls back to 0 when the text is
 * not numeric. It then narrows the value to the primitive type Gson asked for. ServiceFactory
 * registers it for the long, int, double and float primitives.
 */
package com.obnevio.lightnote.http

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class NumberDeserializer: JsonDeserializer<Any> {
    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): Any {
        // 解析失败或为空时返回 0
        val number: Number =
            try {
                json!!.asBigDecimal ?: 0
            } catch (e: NumberFormatException) {
                0
            }
        // Int::class.java and the others are the primitive classes, so they match the primitive
        // keys this is registered under; for example, 12.9 read for an int field becomes 12 by
        // truncation.
        return when(type) {
            Int::class.java -> number.toInt()
            Long::class.java -> number.toLong()
            Float::class.java -> number.toFloat()
            Double::class.java -> number.toDouble()
            Byte::class.java -> number.toByte()
            Short::class.java -> number.toShort()
            else -> number.toShort()
        }
    }
}
