/*
 * Pulls readable text from a zip stream. extractText returns the first non-directory entry with a
 * text or HTML extension whose capped read is non-empty. readCapped limits the entry to ENTRY_MAX
 * bytes, decode tries strict UTF-8 and falls back to GB18030, and clean strips markup. Returns
 * null when no entry qualifies.
 */
package io.github.ixveren.jiarenxia.core.model

import java.io.BufferedInputStream
import java.io.InputStream
import java.nio.charset.Charset
import java.util.zip.ZipInputStream

object ChatRecordZip {
    private const val ENTRY_MAX = 1_000_000

    fun extractText(input: InputStream): String? {
        // Wraps only when the stream is not already buffered, so an existing buffer is reused.
        val buffered = if (input is BufferedInputStream) input else BufferedInputStream(input, 8192)
        ZipInputStream(buffered).use { zis ->
            var e = zis.nextEntry
            while (e != null) {
                if (!e.isDirectory && isTextEntry(e.name)) {
                    val bytes = readCapped(zis)
                    // An empty entry is skipped, and the search goes on to the next one.
                    if (bytes.isNotEmpty()) return clean(decode(bytes), e.name)
                }
                e = zis.nextEntry
            }
        }
        return null
    }

    private fun isTextEntry(name: String): Boolean {
        val n = name.lowercase()
        return n.endsWith(".txt") || n.endsWith(".html") || n.endsWith(".htm") ||
            n.endsWith(".md") || n.endsWith(".eml") || n.endsWith(".csv")
    }

    /**
     * Longer entries are cut off; a 1.5 MB file gives at most its first 1,000,000 bytes, less
     * any UTF-8 character left incomplete at the cut.
     */
    private fun readCapped(zis: ZipInputStream): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        val buf = ByteArray(8192)
        var total = 0
        while (total < ENTRY_MAX) {
            val n = zis.read(buf, 0, minOf(buf.size, ENTRY_MAX - total))
            if (n < 0) break
            out.write(buf, 0, n)
            total += n
        }
        val bytes = out.toByteArray()
        if (total < ENTRY_MAX) return bytes
        var i = bytes.size - 1
        // Steps back over at most three continuation bytes (10xxxxxx) to reach the lead byte of
        // the last character.
        while (i > 0 && i > bytes.size - 4 && (bytes[i].toInt() and 0xC0) == 0x80) i--
        val lead = bytes[i].toInt() and 0xFF
        val need = when {
            lead >= 0xF0 -> 4
            lead >= 0xE0 -> 3
            lead >= 0xC0 -> 2
            else -> 1
        }
        // For example, bytes ending E4 B8 put i at E4, so need is 3 but only 2 bytes remain, and
        // both are dropped.
        return if (bytes.size - i < need) bytes.copyOf(i) else bytes
    }

    private fun decode(bytes: ByteArray): String =
        runCatching {
            // The strict decoder throws on malformed UTF-8, and runCatching then decodes the bytes
            // as GB18030.
            Charsets.UTF_8.newDecoder()
                .onMalformedInput(java.nio.charset.CodingErrorAction.REPORT)
                .decode(java.nio.ByteBuffer.wrap(bytes)).toString()
        }.getOrElse { String(bytes, Charset.forName("GB18030")) }

    private fun clean(text: String, name: String): String {
        val isHtml = name.lowercase().let { it.endsWith(".html") || it.endsWith(".htm") }
        var t = text.replace("\ufeff", "")
        if (isHtml) {
            // Break and paragraph-end tags become newlines before the other tags are removed, so
            // those line breaks are kept.
            t = t.replace(Regex("<br\\s*/?>", RegexOption.IGNORE_CASE), "\n")
                .replace(Regex("</p>", RegexOption.IGNORE_CASE), "\n")
                .replace(Regex("<[^>]+>"), "")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
        }
        return t.lineSequence()
            .map { it.trimStart('·', '•', '・', '●', '▪', '-', '–', '—', ' ', '　') }
            .joinToString("\n").trim()
    }
}
