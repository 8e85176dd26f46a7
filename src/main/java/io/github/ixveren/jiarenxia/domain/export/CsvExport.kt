package io.github.ixveren.jiarenxia.domain.export

/**
 * Builds the reminders CSV. Fields containing a comma, a double-quote, a
 * carriage return or a newline are wrapped in double-quotes with embedded
 * quotes doubled; other fields are emitted raw. Rows are CRLF-terminated.
 * The whole document is prefixed with a UTF-8 BOM.
 */
object CsvExport {

    /** UTF-8 BOM prefix. */
    const val BOM = "﻿"

    private const val EOL = "\r\n"

    /** Escapes a single field value. Formula-leading chars get a
     *  leading apostrophe so spreadsheets won't execute injected formulas (CSV injection).
     */
    fun escape(v: String?): String {
        if (v == null) return ""
        val safe = if (v.isNotEmpty() && v[0] in "=+-@") "'$v" else v
        val needsQuote = safe.any { it == ',' || it == '"' || it == '\n' || it == '\r' }
        return if (needsQuote) "\"" + safe.replace("\"", "\"\"") + "\"" else safe
    }

    private fun row(vararg cols: String?): String =
        cols.joinToString(",") { escape(it) } + EOL

    private fun fen(f: Long?): String =
        if (f == null) "" else "%.2f".format(f / 100.0).trimEnd('0').trimEnd('.')

    /**
     * Reminder rows as 6 columns 日期/关联家人/类型/标题/状态/历法说明.
     */
    fun remindersCsv(rows: List<ReminderExport.Row>): String = buildString {
        append(BOM)
        append(row("日期", "关联家人", "类型", "标题", "状态", "历法说明"))
        for (r in rows) {
            append(row(r.date.toString(), r.person, r.type, r.title, r.status, r.calendarNote))
        }
    }
}
