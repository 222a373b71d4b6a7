package com.evernote.android.plurals

/**
 * Fills plural templates: "{N}" takes the value named N, and "{N_PLURAL:one|many}" takes the form
 * that the language's plural rule picks for N. Forms may hold placeholders of their own.
 */
class PlurrImpl(private val language: String) {

    fun format(template: String, params: Map<String, String>): String {
        val out = StringBuilder()
        var i = 0
        while (i < template.length) {
            val c = template[i]
            if (c != '{') {
                out.append(c)
                i++
                continue
            }
            val end = closingBrace(template, i)
            val body = template.substring(i + 1, end)
            val colon = body.indexOf(':')
            if (colon < 0) {
                out.append(params[body] ?: throw IllegalArgumentException("No value for $body"))
            } else {
                val name = body.substring(0, colon).removeSuffix("_PLURAL")
                val count = params[name]?.toLongOrNull() ?: throw IllegalArgumentException("No number for $name")
                val forms = splitForms(body.substring(colon + 1))
                out.append(format(forms[minOf(pluralForm(count), forms.size - 1)], params))
            }
            i = end + 1
        }
        return out.toString()
    }

    /** args alternate names and values: name1, value1, name2, value2... */
    fun format(template: String, args: Array<out String>): String =
        format(template, args.toList().chunked(2).associate { it[0] to it[1] })

    /** 0 for the singular form, 1 for the plural; languages without plurals always take 0. */
    private fun pluralForm(count: Long): Int = when (language) {
        "zh", "ja", "ko", "vi", "th", "id", "ms" -> 0
        "fr", "pt" -> if (count == 0L || count == 1L) 0 else 1
        else -> if (count == 1L) 0 else 1
    }

    private fun closingBrace(text: String, open: Int): Int {
        var depth = 0
        for (j in open until text.length) {
            if (text[j] == '{') depth++
            if (text[j] == '}' && --depth == 0) return j
        }
        throw IllegalArgumentException("Unclosed { in $text")
    }

    private fun splitForms(text: String): List<String> {
        val forms = mutableListOf<String>()
        var depth = 0
        var start = 0
        text.forEachIndexed { j, c ->
            when {
                c == '{' -> depth++
                c == '}' -> depth--
                c == '|' && depth == 0 -> {
                    forms.add(text.substring(start, j))
                    start = j + 1
                }
            }
        }
        forms.add(text.substring(start))
        return forms
    }
}
