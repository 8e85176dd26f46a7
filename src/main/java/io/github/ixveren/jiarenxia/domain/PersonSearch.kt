/*
 * Filters PersonOverview items by a trimmed, lowercased query. It first tries a substring match on
 * the name, display title, standard title and structural description. Only when the query, with
 * spaces removed, is all ASCII letters does it fall back to pinyin matching of those four fields,
 * using PinyinIndex full spellings and initials.
 */
package io.github.ixveren.jiarenxia.domain

import io.github.ixveren.jiarenxia.domain.pinyin.PinyinIndex
import java.util.Locale

/**
 * 人物全局搜索：按姓名、展示称谓、标准称谓、结构描述子串匹配（不区分大小写）。
 *
 * 拼音搜索支持：
 *  - 全拼：输入 "zhangsan" 匹配 "张三"（姓名 "zhangsan"）
 *  - 拼音缩写：输入 "zs" 匹配 "张三"（姓名首字母 "zs"）
 *  拼音匹配前去掉输入中的空格（如 "zhang san"）；去空格后不是纯字母的输入只按原文子串匹配。
 */
object PersonSearch {

    /** 按关键词过滤（大小写不敏感）。空/全空白关键词返回空列表。 */
    fun filter(items: List<PersonOverview>, query: String): List<PersonOverview> {
        val q = query.trim().lowercase()
        if (q.isEmpty()) return emptyList()
        // Only spaces are removed, so "zhang san" becomes "zhangsan"; a query holding digits or
        // Chinese characters skips pinyin matching.
        val qNoSpace = q.replace(" ", "")
        // 去掉空格后为纯小写字母时用于拼音匹配
        val isPinyinQuery = qNoSpace.isNotEmpty() && qNoSpace.all { c -> c in 'a'..'z' }
        return items.filter { ov ->
            val name = ov.person.name.lowercase()
            val title = ov.displayTitle.lowercase()
            val standard = (ov.result.standardTitle ?: "").lowercase()
            val structural = ov.result.structuralDescription.lowercase()
            // 原文子串匹配
            if (name.contains(q) || title.contains(q) || standard.contains(q) || structural.contains(q)) return@filter true
            // 拼音匹配（仅字母输入时启用）：
            // - 全拼：输入 "zhangsan" 匹配姓名 "张三" 的全拼 "zhangsan"
            // - 缩写：输入 "zs" 匹配姓名 "张三" 的首字母 "zs"
            if (isPinyinQuery) {
                pinyinMatch(ov, qNoSpace)
            } else {
                false
            }
        }
    }

    /** 对人物姓名/展示称谓/标准称谓/结构描述 执行拼音匹配（全拼或缩写），命中任一即返回 true。 */
    private fun pinyinMatch(ov: PersonOverview, q: String): Boolean {
        val personIdx = PinyinIndex.of(ov.person.name)
        val title     = PinyinIndex.of(ov.displayTitle)
        val std       = PinyinIndex.of(ov.result.standardTitle ?: "")
        val struct    = PinyinIndex.of(ov.result.structuralDescription)
        // The name's initials must begin with the query, while the other three fields accept the
        // query anywhere in their initials. For example, with name initials zs, the query s can
        // match the name only through its full spelling.
        return personIdx.full.contains(q) || personIdx.initials.startsWith(q)
            || title.full.contains(q) || title.initials.contains(q)
            || std.full.contains(q) || std.initials.contains(q)
            || struct.full.contains(q) || struct.initials.contains(q)
    }
}
