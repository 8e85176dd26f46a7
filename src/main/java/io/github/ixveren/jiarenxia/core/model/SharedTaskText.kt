/*
 * Parses free text into a shared task: a short title, an optional note holding the whole text, a
 * first due date and an optional reminder minute. parse trims the input and strips leading and
 * trailing filler with stripLead and stripTail to build the title. It then reads the date and the
 * time of day from the untrimmed raw text, each on its own. anchorDateOf tries its patterns in a
 * fixed order, returns on the first usable match and otherwise falls back to today.
 * remindMinutesOf tries an exact clock time, then a spoken clock time, then a bare period word.
 */
package io.github.ixveren.jiarenxia.core.model

import java.time.DayOfWeek
import java.time.LocalDate

/**
 * 文本 → 共享任务的解析。**纯逻辑，不依赖 android.\*，可单测**。
 *
 * 本类把整串文本拆成几样一起给出：
 * 1. [Parsed.title]——≤[TITLE_MAX] 字的标题。
 * 2. [Parsed.note]——**原文整串**（只要比 [TITLE_MAX] 长，或自带 `\n`），最多 [NOTE_MAX] 字。短串为 null。
 * 3. [Parsed.anchorDate]——从日期词算出的**首截止**。无日期词 ⇒ 返回 today。
 * 4. [Parsed.remindMinutes]——话里的时刻（当天第几分钟）；听不出 ⇒ null。
 *
 * **并非面面俱到**——读不懂 ⇒ 不识别，退回默认值。
 */
object SharedTaskText {

    /** 标题截断上限（字符数）。 */
    const val TITLE_MAX = 30
    /** 描述兜底上限——防万一用户粘贴了一大段进输入框。 */
    private const val NOTE_MAX = 200

    data class Parsed(
        val title: String,
        val note: String?,
        val anchorDate: LocalDate,
        // 话里的时刻（从 0 点起的分钟数）；null = 没听出时刻。
        val remindMinutes: Int? = null
    )

    /**
     * 解析 [text]：标题、note、首截止与提醒时刻。trim 后为空 ⇒ null。
     * 日期词读不出时 [Parsed.anchorDate] = [today]。
     */
    fun parse(text: String, today: LocalDate): Parsed? {
        /**
         * Whitespace-only input gives null rather than a Parsed with an empty title.
         */
        val raw = text.trim()
        if (raw.isEmpty()) return null

        /**
         * If stripping removes everything, the raw text is used, so input made only of prefix or
         * suffix words still gets a title.
         */
        val cleaned = stripTail(stripLead(raw)).ifEmpty { raw }
        val title = Regex("").replace(cleaned, " ").take(TITLE_MAX)
        // 原文**整串**入 note。短串（≤ TITLE_MAX 且无 \n）title 已够完整，note 为 null。
        // NOTE_MAX 是防病态长串的保守兜底。
        val note = if (raw.length <= TITLE_MAX && '\n' !in raw) null else raw.take(NOTE_MAX)

        /**
         * Date and time are read from raw, not cleaned, so words stripped from the title still
         * count.
         */
        val anchor = anchorDateOf(raw, today)
        val remindMin = remindMinutesOf(raw)

        return Parsed(title = title, note = note, anchorDate = anchor, remindMinutes = remindMin)
    }

    /**
     * 话里的时刻 → 当天第几分钟（从 0 点起）。依次试 [CLOCK_TIME]、[CLOCK_WORD]、[PERIOD_TIME]；
     * 都没听出 ⇒ null。
     */
    private fun remindMinutesOf(t: String): Int? {
        // 1) [CLOCK_TIME]：时、分两组；时 ≥ 24 或分 ≥ 60 ⇒ null
        CLOCK_TIME.find(t)?.let { m ->
            val h = m.groupValues[1].toInt()
            val min = m.groupValues[2].toInt()
            // The return exits remindMinutesOf itself, so an out-of-range match yields null
            // without trying later patterns; hour 8 and minute 30 give 510.
            return (h * 60 + min).takeIf { h < 24 && min < 60 }
        }
        // 2) [CLOCK_WORD]：时段 + 钟点 + 分；按时段补成 24 小时制，
        //    无时段且钟点在 1–6 点时按下午/晚间算。
        CLOCK_WORD.find(t)?.let { m ->
            val period = m.groupValues[1]
            // A non-numeric hour leaves only this branch, so PERIOD_TIME is still tried.
            var h = m.groupValues[2].toIntOrNull() ?: return@let
            val min = when (val s = m.groupValues[3]) {
                "" -> 30
                else -> s.removeSuffix("").toIntOrNull() ?: 0
            }
            // Unlike CLOCK_TIME, hour 24 passes here, and a rejected value falls through to
            // PERIOD_TIME instead of returning null.
            if (h > 24 || min >= 60) return@let
            when (period) {
                "", "", "", "", "", "" -> if (h < 12) h += 12
                "" -> if (h <= 2) h += 12
                "" -> { }
            }
            // With no period word, hour 3 becomes 15, giving 900 minutes; hour 0 and hours 7 and
            // above are left as they are.
            if (period.isEmpty() && h in 1..6) h += 12
            return h * 60 + min
        }
        // 3) 仅时段词 → 代表时刻
        PERIOD_TIME.find(t)?.let { m ->
            return when (m.groupValues[1]) {
                "上午" -> 10 * 60; "中午" -> 12 * 60; "下午" -> 14 * 60
                "傍晚" -> 18 * 60
                "早上", "明早", "今早", "一早" -> 8 * 60
                else -> 19 * 60
            }
        }
        // Reached only when none of the three patterns matched.
        return null
    }

    /**
     * The order of checks decides conflicts: the first pattern that yields a date wins, and later
     * patterns are never consulted.
     */
    private fun anchorDateOf(t: String, today: LocalDate): LocalDate {
        // [DAYS_LATER]：阿拉伯或中文数字，最多 365 天
        DAYS_LATER.find(t)?.let { m ->
            val n = m.groupValues[1].toIntOrNull() ?: cnNum(m.groupValues[1])
            // 500 days is capped to 365; if neither parser reads the number, later patterns are
            // tried.
            if (n != null) return today.plusDays(n.coerceAtMost(365).toLong())
        }
        if (t.contains("")) return today.plusDays(3)
        if (t.contains("")) return today.plusDays(2)
        // Checked before weekday patterns, so text with both a tomorrow word and a weekday
        // resolves to tomorrow.
        if (REL_TOMORROW.containsMatchIn(t)) return today.plusDays(1)

        // 下周X / 下个周X：下周一 + X-1 天
        NEXT_WEEK.find(t)?.let { m ->
            val dow = weekdayOf(m.groupValues[1]) ?: return@let
            // Today Wednesday (3) gives (1-3+7)%7 = 5; on a Monday the 0 becomes 7, so this is
            // always the following week's Monday. From Wednesday, Friday adds 5+5-1 = 9 days.
            val daysToMonday = ((DayOfWeek.MONDAY.value - today.dayOfWeek.value + 7) % 7).let { if (it == 0) 7 else it }
            return today.plusDays(daysToMonday + dow - 1L)
        }
        // 周末（先于 THIS_WEEK 处理，免得被它误收）：按前缀取下周六或本周六。
        WEEKEND.find(t)?.let { m ->
            if (m.groupValues[1] == "") {
                val daysToMonday = ((DayOfWeek.MONDAY.value - today.dayOfWeek.value + 7) % 7).let { if (it == 0) 7 else it }
                // From Wednesday: daysToMonday 5, plus 6-1, gives 10 days, the Saturday of the
                // following week.
                return today.plusDays((DayOfWeek.SATURDAY.value + daysToMonday - 1).toLong())
            } else {
                // On Saturday this gives today; on Sunday it gives 6 days, the coming Saturday.
                val daysTo = ((DayOfWeek.SATURDAY.value - today.dayOfWeek.value + 7) % 7)
                return today.plusDays(daysTo.toLong())
            }
        }
        // 本周X / 这个周X / 周X（无前缀也算本周）
        THIS_WEEK.find(t)?.let { m ->
            val dow = weekdayOf(m.groupValues[1]) ?: return@let
            // A weekday already past rolls into next week: from Friday (5), Wednesday (3) gives
            // (3-5+7)%7 = 5 days; the same weekday gives today.
            val daysTo = ((dow - today.dayOfWeek.value + 7) % 7)
            return today.plusDays(daysTo.toLong())
        }
        // [NEXT_MONTH]：下月第 N 日，超出则落到下月最后一天。
        NEXT_MONTH.find(t)?.let { m ->
            val day = m.groupValues[1].toIntOrNull() ?: return@let
            val nextMonth = today.plusMonths(1)
            // The day is clamped to next month's length, so 31 in a month of 30 days lands on the
            // 30th.
            return LocalDate.of(nextMonth.year, nextMonth.month, day.coerceAtMost(nextMonth.lengthOfMonth()))
        }
        // [MONTH_DAY]：月、日——已过则顺延下年；日期不合法则返回 today。
        MONTH_DAY.find(t)?.let { m ->
            val nextY = m.groupValues[1].isNotEmpty()
            val month = m.groupValues[2].toIntOrNull() ?: return@let
            val day = m.groupValues[3].toIntOrNull() ?: return@let
            var year = today.year + if (nextY) 1 else 0
            // An impossible month/day returns today outright instead of trying later patterns.
            var date = runCatching { LocalDate.of(year, month, day) }.getOrNull() ?: return today
            if (!nextY && date.isBefore(today)) {
                // A date already past this year moves to next year, e.g. on May 10, March 1
                // becomes next year's March 1; a Feb 29 that next year lacks also returns today.
                year += 1
                date = runCatching { LocalDate.of(year, month, day) }.getOrNull() ?: return today
            }
            return date
        }
        // 本月/下个月 + 旬（月底 / 月初 / 月中）。"月底"按 31 天 + lengthOfMonth 自动贴尾。
        MONTH_PART.find(t)?.let { m ->
            val nextM = m.groupValues[1].isNotEmpty()
            // 31 stands for month end and is clamped below to the month's real length.
            val day = when (m.groupValues[2]) {
                "底", "末" -> 31
                "中" -> 15
                else -> 1
            }
            var base = today.plusMonths(if (nextM) 1L else 0L)
            var landed = runCatching {
                LocalDate.of(base.year, base.month, day.coerceAtMost(base.lengthOfMonth()))
            }.getOrNull() ?: return@let
            // Without the next-month prefix, a part already past moves one month on: the month
            // start asked on the 10th gives the 1st of next month.
            if (!nextM && landed.isBefore(today)) {
                base = base.plusMonths(1)
                landed = runCatching {
                    LocalDate.of(base.year, base.month, day.coerceAtMost(base.lengthOfMonth()))
                }.getOrNull() ?: return@let
            }
            return landed
        }
        // [DAY_OF_MONTH]：本月 N 日；已过则顺延下月。越界则落到该月最后一天。
        DAY_OF_MONTH.find(t)?.let { m ->
            val day = m.groupValues[1].toIntOrNull() ?: return@let
            val thisMonth = runCatching {
                LocalDate.of(today.year, today.month, day.coerceAtMost(today.lengthOfMonth()))
            }.getOrNull() ?: return@let
            // Day 5 asked on the 20th gives the 5th of next month; a day below 1 makes
            // LocalDate.of throw, which falls through to today.
            return if (!thisMonth.isBefore(today)) thisMonth
            else {
                val next = today.plusMonths(1)
                runCatching { LocalDate.of(next.year, next.month, day.coerceAtMost(next.lengthOfMonth())) }
                    .getOrNull() ?: return@let
            }
        }

        // No pattern matched.
        return today
    }

    // ---- internal ----

    private val DAYS_LATER = Regex("")
    private val REL_TOMORROW = Regex("明天|明早|明晚|明儿")
    /** "下周" = 严格的下个周；「下个周五」也算下个周的固定写法。 */
    private val NEXT_WEEK = Regex("""(?<!下)下个?(?:周|星期|礼拜)([一二三四五六日天])""")
    /** "周末"，可带「下/本/这」前缀。 */
    private val WEEKEND = Regex("""([下本这])?个?周末""")
    /** 本/这/无前缀的周X 指本周（避免把下周误收进来）：无「下」前缀。 */
    private val THIS_WEEK = Regex("""(?<![下上每一两半])(?:本|这)?个?(?:周|星期|礼拜)([一二三四五六日天])""")
    /** 开头要剥掉的前缀。 */
    private val LEAD_PREFIX = Regex("")
    /** 结尾要剥掉的后缀。 */
    private val TAIL_SUFFIX = Regex("")
    private val NEXT_MONTH = Regex("")
    private val MONTH_DAY = Regex("")
    /** 本月 / 下个月 + 旬（月底 / 月初 / 月中 / 月末）。含「下个月」月中 → 下月中旬。 */
    private val MONTH_PART = Regex("""(下)?个?月(底|末|初|中)""")
    private val DAY_OF_MONTH = Regex("")

    private val CLOCK_WORD = Regex("")
    private val CLOCK_TIME = Regex("")
    /** 仅时段词 → 代表时刻 */
    private val PERIOD_TIME = Regex("""(明早|今早|早上|一早|上午|中午|下午|傍晚|明晚|今晚|晚上|夜里)""")

    /** 中文数字 → Int；读不出则 null。整个 hand-rolled。 */
    private fun cnNum(s: String): Int? {
        val digit = mapOf('一' to 1, '二' to 2, '两' to 2, '三' to 3, '四' to 4, '五' to 5, '六' to 6, '七' to 7, '八' to 8, '九' to 9)
        if (s.isEmpty()) return null
        // Without the tens character only a single known digit parses, so two digits side by side
        // give null.
        if ('十' !in s) return s.singleOrNull()?.let { digit[it] }
        val split = s.split(*charArrayOf())
        // An empty part before the tens character counts as one ten.
        val tens = if (split[0].isEmpty()) 1 else digit[split[0].first()] ?: return null
        // A missing second part gives null, an empty one counts as 0, and an unknown character
        // gives null.
        val ones  = split.getOrNull(1)?.let { if (it.isEmpty()) 0 else digit[it.first()] } ?: return null
        return tens * 10 + ones
    }

    private fun stripLead(s: String): String {
        val rx = LEAD_PREFIX
        var t = s
        // Repeats until the text stops changing, so stacked prefixes are all removed, one per
        // pass.
        while (true) {
            val trimmed = rx.replaceFirst(t, "").trimStart(*charArrayOf())
            if (trimmed == t) return t
            t = trimmed
        }
    }
    private fun stripTail(s: String): String {
        val rx = TAIL_SUFFIX
        var t = s
        while (true) {
            // Unlike stripLead, each pass removes every suffix match, not only the first.
            val trimmed = rx.replace(t, "").trimEnd(*charArrayOf())
            if (trimmed == t) return t
            t = trimmed
        }
    }

    /** 星期几的简写 → [DayOfWeek.value]，1=周一 7=周日。 */
    private fun weekdayOf(c: String): Int? = when (c) {
        "一" -> 1
        "二" -> 2
        "三" -> 3
        "四" -> 4
        "五" -> 5
        "六" -> 6
        "日", "天" -> 7
        else -> null
    }
}
