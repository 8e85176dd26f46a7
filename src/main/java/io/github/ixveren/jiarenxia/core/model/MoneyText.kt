/*
 * Converts amount text typed in yuan or in wan yuan into a Long count of fen, and formats fen back
 * into such text. Both parsers return Empty for blank text. Otherwise they let splitDecimal trim
 * and split the text into digit-only integer and fraction parts, then bound the fraction length
 * and the integer value before scaling. The formatters run the reverse path and keep no state.
 */
package io.github.ixveren.jiarenxia.core.model

/**
 * 金额文本解析 / 输入文本格式化（纯函数，无 Android/IO，可 JVM 单测）。
 *
 * 金额内部一律以“分”（Long）存储。
 *
 * 输入框文本语义：
 *  - 空串（"" / 全空白）→ [Result.Empty]（用默认值）；
 *  - 形如「数字」或「数字.数字」→ [Result.Fen]；
 *  - 其它（非数字、多个小数点、负号、超精度、超上限）→ [Result.Invalid]。
 */
object MoneyText {

    /** 上限防护：11 位数字的分值，防 Long 溢出。 */
    const val MAX_FEN = 99_999_999_999L

    sealed interface Result {
        /** 空输入 → 调用方使用默认值。 */
        data object Empty : Result
        /** 合法金额，已折合为分（Long，>=0）。 */
        data class Fen(val value: Long) : Result
        /** 非法文本（含非数字、负号、多小数点、超精度、超上限）。 */
        data object Invalid : Result
    }

    /**
     * 解析金额文本（输入单位：元）为分。
     * 接受「整数」或「整数.至多两位小数」。
     */
    fun parse(text: String): Result {
        if (text.isBlank()) return Result.Empty
        val (intPart, fracPart) = splitDecimal(text) ?: return Result.Invalid
        if (fracPart.length > 2) return Result.Invalid            // 超出分精度
        // An empty integer part, as in ".5", counts as zero. A digit run too long for Long makes
        // toLongOrNull return null, so the result is Invalid.
        val yuan = if (intPart.isEmpty()) 0L else intPart.toLongOrNull() ?: return Result.Invalid
        if (yuan > 999_999_999) return Result.Invalid             // 整数部分上限（再乘 100 不溢出 Long）
        // Padding to two digits makes one fraction digit mean tens of fen: "12.5" gives 1200 + 50
        // = 1250.
        val cent = if (fracPart.isEmpty()) 0L else fracPart.padEnd(2, '0').toLong()
        val fen = yuan * 100L + cent
        return if (fen > MAX_FEN) Result.Invalid else Result.Fen(fen)
    }

    /**
     * 解析以「万元」为单位的金额文本为分（1 万元 = 1_000_000 分）。
     *
     * 接受「整数」或「整数.至多六位小数」，上限 99999.999999。
     */
    fun parseWan(text: String): Result {
        if (text.isBlank()) return Result.Empty
        val (intPart, fracPart) = splitDecimal(text) ?: return Result.Invalid
        if (fracPart.length > 6) return Result.Invalid
        val wan = if (intPart.isEmpty()) 0L else intPart.toLongOrNull() ?: return Result.Invalid
        if (wan > 99_999) return Result.Invalid
        // Padding to six digits works the same way here: "1.5" gives 1_000_000 + 500_000 =
        // 1_500_000 fen.
        val micro = if (fracPart.isEmpty()) 0L else fracPart.padEnd(6, '0').toLong()
        val fen = wan * 1_000_000L + micro
        return if (fen > MAX_FEN) Result.Invalid else Result.Fen(fen)
    }

    /** 把分格式化为以「元」为单位的输入文本（整元时不带小数）。 */
    fun formatYuanInput(fen: Long): String {
        val yuan = fen / 100L
        val cent = fen % 100L
        // The fen part is always written as two digits, so 1250 gives "12.50" and 1205 gives
        // "12.05".
        return if (cent == 0L) "$yuan" else "$yuan.${cent / 10}${cent % 10}"
    }

    /** 把分格式化为以「万元」为单位的输入文本（移除无意义的尾零）。 */
    fun formatWanInput(fen: Long): String {
        val whole = fen / 1_000_000L
        val frac = fen % 1_000_000L
        if (frac == 0L) return "$whole"
        // Left padding restores the leading zeros before trailing ones are trimmed: a fraction of
        // 500000 gives "5", and 5 gives "000005".
        val fracStr = frac.toString().padStart(6, '0').trimEnd('0')
        return "$whole.$fracStr"
    }

    /** 拆分「整数 / 小数」两段；不合法返回 null。 */
    private fun splitDecimal(text: String): Pair<String, String>? {
        val t = text.trim()
        if (t.isEmpty()) return null
        if (t.count { it == '.' } > 1) return null
        val intPart = t.substringBefore('.')
        // A trailing dot, as in "5.", yields an empty fraction, so the text parses like "5".
        val fracPart = t.substringAfter('.', "")
        if (intPart.isEmpty() && fracPart.isEmpty()) return null  // 仅“.”
        if (intPart.any { !it.isDigit() }) return null            // 含负号/字母/空格等
        if (fracPart.any { !it.isDigit() }) return null
        return intPart to fracPart
    }
}
