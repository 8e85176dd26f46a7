/*
 * Works out Chinese tomb-sweeping dates and turns them into reminder events and Chinese
 * notification text, without holding any state. mourners() reduces a FamilyOverview to deceased
 * relatives. events() filters them through TombPrefs and gathers festival and mourning-stage
 * occurrences inside a date window. dueDaysBefore() then decides whether an event should be
 * announced today, and festivalText(), mourningText() or timelineSubtitle() format it. Lunar dates
 * depend on the LunarCalendar passed in, which may return null; any null date is silently skipped.
 */
package io.github.ixveren.jiarenxia.domain.tomb

import io.github.ixveren.jiarenxia.core.kinship.KinshipKind
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.data.DateEntry
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.LunarFormat
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.floor

/**
 * 祭扫日历 —— 纯函数：祭扫节日日期、按所选先人生成的祭扫事件清单、
 * 各祭扫日的提前提醒天数，以及中文播报文本。
 */
object TombCalendar {

    const val NOTIFY_WINDOW_DAYS = 7

    /** 居丧各阶段：去世第 N 天与其名称 */
    private val MOURNING_STAGES = listOf(
        7 to "头七",
        21 to "三七",
        35 to "五七",
        49 to "七七",
        100 to "百日",
    )

    /** 各祭扫日提前几天提醒（0 为当天） */
    fun advanceDays(day: TombDay): Set<Int> = when (day) {
        // Qingming is announced a week ahead and again the day before. For example, a Qingming on
        // April 4 triggers on March 28 and April 3.
        TombDay.QINGMING -> setOf(7, 1)
        TombDay.ZHONGYUAN, TombDay.HANYI, TombDay.DONGZHI -> setOf(3, 0)
        TombDay.CHUXI, TombDay.MOURNING -> setOf(1, 0)
        // With an empty set, dueDaysBefore never fires for DEATH_DAY events.
        TombDay.DEATH_DAY -> emptySet()
    }

    /** 展示范围内（core + others）、已故、非本人的成员 */
    fun mourners(overview: FamilyOverview?): List<TombMourner> {
        overview ?: return emptyList()
        // Only deceased people who are not the user appear here. The kinship title is dropped
        // (null) for people whose kind is UNRELATED.
        return (overview.core + overview.others)
            .filter { it.person.livingStatus == LivingStatus.DECEASED && !it.person.isSelf }
            .map {
                TombMourner(
                    it.person.id,
                    if (it.result.kind == KinshipKind.UNRELATED) null else it.displayTitle,
                    it.person.name,
                    it.result.coreGroup != null,
                )
            }
    }

    /**
     * [today, today+windowDays] 内的全部祭扫事件（按日期、标题升序）。
     * [prefs] 决定开启的祭扫日与所选先人。
     */
    fun events(
        today: LocalDate,
        windowDays: Int,
        lunar: LunarCalendar,
        mourners: List<TombMourner>,
        deathEntries: List<DateEntry>,
        prefs: TombPrefs,
    ): List<TombEvent> {
        val end = today.plusDays(windowDays.toLong())
        val out = mutableListOf<TombEvent>()
        // The selected mourners gate only the festival events. Mourning stages below come from
        // deathEntries and are not filtered by this selection.
        val selected = mourners.filter { prefs.mournerOn(it) }

        if (selected.isNotEmpty()) {
            val ids = selected.map { it.personId }
            val names = selected.map { it.label }
            // The solar-term festivals are computed for this year and next, so a window that
            // crosses New Year still finds the next occurrence.
            for (year in listOf(today.year, today.year + 1)) {
                festival(prefs, end, today, out, ids, names, TombDay.QINGMING, "清明节", qingming(year))
                festival(prefs, end, today, out, ids, names, TombDay.DONGZHI, "冬至", dongzhi(year))
            }
            // The lunar festivals are computed for three lunar years. Each result is clipped to
            // [today, end], so years that fall outside the window add nothing.
            for (year in listOf(today.year - 1, today.year, today.year + 1)) {
                // Any setting other than 14 falls back to the 15th of the seventh lunar month.
                val zy = if (prefs.zhongyuanDay == 14) 14 else 15
                festival(
                    prefs, end, today, out, ids, names, TombDay.ZHONGYUAN, "中元节",
                    zhongyuan(year, zy, lunar), "农历七月${LunarFormat.dayName(zy)}",
                )
                festival(
                    prefs, end, today, out, ids, names, TombDay.HANYI, "寒衣节",
                    hanyi(year, lunar), "农历十月初一",
                )
                festival(
                    prefs, end, today, out, ids, names, TombDay.CHUXI, "除夕",
                    chuxi(year, lunar), null,
                )
            }
        }

        // 居丧：自去世当天起算的头七至百日
        if (TombDay.MOURNING in prefs.days) {
            // Labels are taken from all mourners, not only the selected ones. People missing from
            // the list fall back to the name stored on the entry.
            val labelById = mourners.associate { it.personId to it.label }
            for (entry in deathEntries) {
                if (entry.type != ImportantDateType.DEATH_ANNIVERSARY) continue
                val died = deathSolarDate(entry.date, lunar) ?: continue
                for ((n, stage) in MOURNING_STAGES) {
                    // The day of death counts as day 1, so stage n lands n-1 days later. For
                    // example, a death on March 1 puts 头七 on March 7 and 百日 on June 8.
                    val occ = died.plusDays((n - 1).toLong())
                    if (occ !in today..end) continue
                    val name = labelById[entry.person.id] ?: entry.person.name
                    out.add(
                        TombEvent(
                            TombDay.MOURNING, occ,
                            title = "${name}的$stage",
                            lunarText = null,
                            personIds = listOf(entry.person.id),
                            names = listOf(labelById[entry.person.id] ?: entry.person.name),
                            mourningDayNumber = n,
                        ),
                    )
                }
            }
        }

        // Events on the same date are ordered by comparing their title strings.
        return out.sortedWith(compareBy({ it.date }, { it.title }))
    }

    private fun festival(
        prefs: TombPrefs,
        end: LocalDate,
        today: LocalDate,
        out: MutableList<TombEvent>,
        personIds: List<String>,
        names: List<String>,
        day: TombDay,
        title: String,
        occ: LocalDate?,
        lunarText: String? = null,
    ) {
        if (day !in prefs.days) return
        // A null date means the lunar conversion or the formula had no answer for that year, so
        // the festival is skipped.
        occ ?: return
        if (occ in today..end) {
            out.add(TombEvent(day, occ, title, lunarText, personIds, names))
        }
    }

    /** 距今天数落在该祭扫日的提前提醒天数内时返回该天数，否则返回 null */
    fun dueDaysBefore(event: TombEvent, today: LocalDate): Int? {
        // This is negative for past events, and a negative value is never in any advance set.
        val daysBefore = ChronoUnit.DAYS.between(today, event.date).toInt()
        return if (daysBefore in advanceDays(event.day)) daysBefore else null
    }

    /** 上坟的先人名字：最多列前三个，多于三个时附总人数 */
    fun rosterText(names: List<String>): String {
        // An empty list yields an empty string. Five names become the first three joined with 、
        // followed by 等 5 位家人.
        if (names.size <= 3) return names.joinToString("、")
        return names.take(3).joinToString("、") + "等 ${names.size} 位家人"
    }

    /** 节日提醒文本：带农历说明与先人名单 */
    fun festivalText(event: TombEvent, daysBefore: Int): String {
        val lunar = event.lunarText?.let { "（$it）" } ?: ""
        return dayLabel(daysBefore, event.date) + "是" + event.title + lunar +
            "，记得给" + rosterText(event.names) + "上坟"
    }

    /** 居丧提醒文本 */
    fun mourningText(event: TombEvent, daysBefore: Int): String =
        dayLabel(daysBefore, event.date) + "是" + event.title

    /** 时间线卡片副标题：节日带农历与先人名；居丧给出去世天数 */
    fun timelineSubtitle(event: TombEvent): String = when (event.day) {
        // If the day number is missing, the subtitle shows 0.
        TombDay.MOURNING -> "去世第 ${event.mourningDayNumber ?: 0} 天"
        else -> listOfNotNull(
            event.lunarText,
            "给" + rosterText(event.names) + "上坟",
        ).joinToString(" · ")
    }

    /** 将录入的去世日期换算成公历；农历日期缺年份时返回 null */
    private fun deathSolarDate(date: BirthdayValue, lunar: LunarCalendar): LocalDate? {
        // Solar dates convert directly. A lunar date also needs a year, and it keeps its
        // leap-month flag when converted.
        if (date.calendar == CalendarType.SOLAR) return date.date.toLocalDateOrNull()
        val year = date.date.year ?: return null
        return lunar.toSolar(year, date.date.month, date.date.day, date.leapMonth)
    }

    // === 节日日期 ===

    /** 清明：二十四节气之一，用寿星公式算（仅 2000–2099 年） */
    fun qingming(year: Int): LocalDate? {
        if (year !in 2000..2099) return null
        val yy = year % 100
        // For 2024, yy = 24: floor(5.8128 + 4.81) = 10, minus floor(6.0) = 6, gives April 4.
        val day = floor(yy * 0.2422 + 4.81).toInt() - floor(yy / 4.0).toInt()
        return LocalDate.of(year, 4, day)
    }

    /** 冬至：二十四节气之一，用寿星公式算（仅 2000–2099 年） */
    fun dongzhi(year: Int): LocalDate? {
        if (year !in 2000..2099) return null
        if (year == 2021) return LocalDate.of(2021, 12, 21) // 该年公式偏移 1 天的例外
        val yy = year % 100
        // For 2024: floor(5.8128 + 21.94) = 27, minus 6, gives December 21.
        val day = floor(yy * 0.2422 + 21.94).toInt() - floor(yy / 4.0).toInt()
        return LocalDate.of(year, 12, day)
    }

    /** 中元节：农历七月十四或十五，换算成公历 */
    fun zhongyuan(year: Int, day: Int, lunar: LunarCalendar): LocalDate? =
        lunar.toSolar(year, 7, day, false)

    /** 寒衣节：农历十月初一，换算成公历 */
    fun hanyi(year: Int, lunar: LunarCalendar): LocalDate? =
        lunar.toSolar(year, 10, 1, false)

    /** 除夕：农历正月初一的前一日，换算成公历 */
    fun chuxi(year: Int, lunar: LunarCalendar): LocalDate? =
        lunar.toSolar(year, 1, 1, false)?.minusDays(1)
}

/**
 * Only 0 and 1 get words. Any other value, including a negative one, renders as "N天后", with the
 * month and day appended when occurrence is non-null.
 */
fun dayLabel(daysBefore: Int, occurrence: LocalDate?): String = when (daysBefore) {
    0 -> "今天"
    1 -> "明天"
    else -> {
        val dateSuffix = if (occurrence != null) "（${occurrence.monthValue}月${occurrence.dayOfMonth}日）" else ""
        "${daysBefore}天后$dateSuffix"
    }
}
