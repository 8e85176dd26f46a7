/*
 * Stores a pair of couplet words as one string and reads it back, giving the default pair whenever
 * the stored value is missing or fails validation. Editor input goes through sanitize, then join;
 * stored text comes back through split or resolve. Both sanitize and split end in isValid, so no
 * path returns an empty side or one longer than MAX_CHARS.
 */
package io.github.ixveren.jiarenxia.domain.ceremony

/**
 * 喜字两侧的上下联词对。纯逻辑(无 Android):编辑、预设、默认、落库编码都在这。
 *
 * 落库编码:一字符串 `上联|下联`([SEPARATOR] 分隔,两者均不含该字符)。
 */
object WeddingWords {

    /** 默认词:喜结连理。 */
    val DEFAULT: Pair<String, String> = "喜结" to "连理"

    /** 一键预设,默认对排第一。 */
    val PRESETS: List<Pair<String, String>> = listOf(
        DEFAULT,
        "永结" to "同心",
        "百年" to "好合",
        "佳偶" to "天成",
        "白头" to "偕老",
    )

    /**
     * split cuts at the first occurrence only, so "a|b|c" reads as ("a", "b|c").
     */
    const val SEPARATOR = '|'

    /** 单侧字数上限。 */
    const val MAX_CHARS = 4

    fun join(words: Pair<String, String>): String =
        "${words.first}$SEPARATOR${words.second}"

    /** 一字符串读回词对;读不出(空/缺分隔/越界)一律给默认。 */
    fun split(raw: String?): Pair<String, String> {
        if (raw == null) return DEFAULT
        val idx = raw.indexOf(SEPARATOR)
        // With no separator the whole text becomes the left side and the right is empty, so
        // isValid fails. For example, "喜结" gives ("喜结", ""), and split returns DEFAULT.
        val words = if (idx < 0) raw.trim() to ""
        else raw.substring(0, idx).trim() to raw.substring(idx + 1).trim()
        return if (isValid(words)) words else DEFAULT
    }

    /** 编辑输入落库前归一:剥离分隔符、各侧截到上限;清洗后任一侧为空即非法(返回 null)。 */
    fun sanitize(left: String, right: String): Pair<String, String>? {
        // The separator is replaced before trimming and truncation. For example, "百年好合美满" keeps
        // "百年好合", and "|同|" becomes "同" after trimming.
        val words = left.replace(SEPARATOR, ' ').trim().take(MAX_CHARS) to
            right.replace(SEPARATOR, ' ').trim().take(MAX_CHARS)
        return if (isValid(words)) words else null
    }

    /**
     * Length counts UTF-16 chars, so one character outside the BMP uses two of the four.
     */
    fun isValid(words: Pair<String, String>): Boolean =
        words.first.isNotEmpty() && words.second.isNotEmpty() &&
            words.first.length <= MAX_CHARS && words.second.length <= MAX_CHARS

    /** isReader 时解析自家的词,否则解析对方的词。 */
    fun resolve(isReader: Boolean, own: String?, peer: String?): Pair<String, String> =
        split(if (isReader) own else peer)

    fun phrase(words: Pair<String, String>): String = words.first + words.second
}
