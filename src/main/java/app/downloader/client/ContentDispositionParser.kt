/*
 * Cuts the header at semicolons outside quotes and treats the first piece as the lowercased type.
 * Each later piece is read as name=value, with quoted values unquoted and unescaped. A repeated
 * name keeps its last value, and an empty header gives the type "" and no parameters.
 */
package app.downloader.client

import java.net.URLDecoder

/**
 * Reads a Content-Disposition header in full: its type ("attachment", "inline"...) and its
 * parameters. fileName is the RFC 5987 "filename*" value when present (decoded with its charset),
 * else "filename" without quotes, else null.
 */
object ContentDispositionParser {

    class ContentDisposition(val type: String, val parameters: Map<String, String>) {
        val fileName: String?
            get() {
                val extended = parameters["filename*"]
                if (!extended.isNullOrEmpty()) {
                    // charset'language'percent-encoded-value
                    val parts = extended.split("'", limit = 3)
                    if (parts.size == 3) {
                        val charset = parts[0].ifEmpty { "UTF-8" }
                        // A literal '+' is escaped first so URLDecoder keeps it instead of turning
                        // it into a space. An unknown charset or a bad escape gives null, and the
                        // plain filename is used instead.
                        val decoded = runCatching { URLDecoder.decode(parts[2].replace("+", "%2B"), charset) }.getOrNull()
                        if (!decoded.isNullOrEmpty()) return decoded
                    }
                }
                return parameters["filename"]?.takeIf { it.isNotEmpty() }
            }
    }

    fun parse(header: String): ContentDisposition {
        val parts = splitParameters(header)
        val type = parts.firstOrNull()?.trim()?.lowercase() ?: ""
        val parameters = LinkedHashMap<String, String>()
        for (part in parts.drop(1)) {
            val eq = part.indexOf('=')
            // Pieces with no '=', or with nothing before it, are dropped.
            if (eq <= 0) continue
            val name = part.substring(0, eq).trim().lowercase()
            var value = part.substring(eq + 1).trim()
            if (value.length >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                // For example, "a \"b\".txt" becomes a "b".txt.
                value = value.substring(1, value.length - 1).replace("\\\"", "\"").replace("\\\\", "\\")
            }
            parameters[name] = value
        }
        return ContentDisposition(type, parameters)
    }

    /** Splits on the semicolons that are not inside a quoted string. */
    private fun splitParameters(header: String): List<String> {
        val result = ArrayList<String>()
        val current = StringBuilder()
        var quoted = false
        var escaped = false
        for (c in header) {
            when {
                escaped -> { current.append(c); escaped = false }
                c == '\\' && quoted -> { current.append(c); escaped = true }
                c == '"' -> { current.append(c); quoted = !quoted }
                // So filename="a;b" stays one piece.
                c == ';' && !quoted -> { result.add(current.toString()); current.setLength(0) }
                else -> current.append(c)
            }
        }
        // A trailing piece that is only whitespace adds no parameter.
        if (current.isNotBlank()) result.add(current.toString())
        return result
    }
}
