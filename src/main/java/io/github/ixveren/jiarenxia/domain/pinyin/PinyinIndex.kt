/*
 * Converts Chinese text into lowercase ASCII pinyin, giving both a joined full spelling and a
 * string of syllable initials for local matching. Initialization builds one transliterator chain
 * once, trying the names variant first and falling back to the standard one. of() then caches the
 * compute() result for each exact input string in a concurrent map. On systems below Android 10,
 * or when no chain could be built, the result is just the trimmed, lowercased text with empty
 * initials.
 */
package io.github.ixveren.jiarenxia.domain.pinyin

import android.icu.text.Transliterator
import android.os.Build
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * 本地拼音索引。
 *
 * [Form.full] 是无分隔全拼(如 "zhangsan"),[Form.initials] 是各音节首字母串(如 "zs")。
 *
 * 实现用 ICU `Transliterator`(Android 10+):优先 `Han-Latin/Names`(人名读音),
 * 不可用时退回标准 `Han-Latin`。Android 10 以下或转写失败时,full 为原文转小写、
 * initials 为空。结果按原文缓存。
 */
object PinyinIndex {

    data class Form(val full: String, val initials: String)

    private val transliterator: Transliterator?

    /** 系统是否支持拼音转写(Android 10+)。 */
    val available: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** `Han-Latin/Names` 转写是否可用。 */
    val namesAvailable: Boolean

    /**
     * Local variables let both vals be assigned exactly once; namesAvailable is true only when the
     * names chain was built successfully.
     */
    init {
        var transliterator: Transliterator? = null
        var namesAvailable = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 优先人名读音;构造失败时退回标准 Han-Latin
            transliterator = createTransliterator("Han-Latin/Names; Latin-ASCII; Lower")
            namesAvailable = transliterator != null
            if (transliterator == null) {
                transliterator = createTransliterator("Han-Latin; Latin-ASCII; Lower")
            }
        }
        this.transliterator = transliterator
        this.namesAvailable = namesAvailable
    }

    /** 安全构造 Transliterator:任何失败返回 null。 */
    private fun createTransliterator(id: String): Transliterator? = runCatching {
        Transliterator.getInstance(id)
    }.getOrNull()

    private fun transliterate(text: String): String? =
        transliterator?.transliterate(text)

    private val cache = ConcurrentHashMap<String, Form>()

    /**
     * The key is the untrimmed input, so "张三" and " 张三" are cached as separate entries even though
     * they produce the same Form.
     */
    fun of(text: String): Form = cache.getOrPut(text) { compute(text) }

    private fun compute(text: String): Form {
        val t = text.trim()
        if (t.isEmpty()) return Form("", "")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return Form(t.lowercase(Locale.ROOT), "")
        }
        val latin = transliterate(t)
            ?: return Form(t.lowercase(Locale.ROOT), "")
        val l = latin.trim()
        // Han-Latin 各汉字之间用空格分隔音节;首字母取每音节的第一个字母/数字
        val syllables = l.split(Regex("\\s+")).filter { it.isNotEmpty() }
        val initials = buildString {
            syllables.forEach { s ->
                s.firstOrNull { it.isLetterOrDigit() }?.let { append(it.lowercaseChar()) }
            }
        }
        val full = syllables.joinToString("")
        return Form(full, initials)
    }
}
