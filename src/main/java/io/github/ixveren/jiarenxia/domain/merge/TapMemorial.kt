/*
 * Compares the important dates two partners exchange over NFC (wedding, license, dating) and
 * builds a memorial display for today. display takes the first entry of each kind from both lists
 * and passes a matching wedding date to weddingLine to choose the main line. It adds a fact line
 * for each kind both sides entered identically, and folds any one-sided entry, mismatch or future
 * start into one dateCheckHint flag. text then renders a Display as the main sentence, with the
 * facts on a second line. Callers pass in today and the LunarCalendar, so the result depends only
 * on these arguments.
 */
package io.github.ixveren.jiarenxia.domain.merge

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.domain.anniversary.AnniversaryDurations
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import io.github.ixveren.jiarenxia.nfc.TapProtocol
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * NFC 轻触纪念：按 [TapProtocol] 的 kind 0/1/2（结婚/驾照/恋爱）比对双方日期。
 *
 * 结婚日（kind 0）定主句；其余**每类**若双方都填了「同一天」→ 追加该类的事实短句。
 * 任一类只有一方填、或双方日期不一致、或起点晚于今天 → 带 [Display.dateCheckHint]。
 */
object TapMemorial {
    /** 主句口径 */
    sealed class Line {
        data object AnniversaryDay : Line()           // 婚礼日无年份且今天是纪念日
        data class Anniversary(val years: Int) : Line() // 今天是纪念日且满 1+ 周年
        data class Days(val n: Int) : Line()          // 相伴天数（含首日）
        data object Blessing : Line()                 // 笼统贺词
        data object Newlywed : Line()                 // 今天即婚礼日
    }

    /**
     * [dateCheckHint]：双方日期缺一方、不一致，或婚礼日/事实起点晚于今天时为真。
     * [facts]：按 factOrder 排列、双方同日的各类事实短句。
     */
    data class Display(val line: Line, val dateCheckHint: Boolean, val facts: List<String> = emptyList()) {
        /** 主句是否为结婚纪念（Anniversary/AnniversaryDay）；facts **不参与**。 */
        val isAnniversary: Boolean get() = line is Line.Anniversary || line is Line.AnniversaryDay
    }

    // 事实行顺序：恋爱(2) → 驾照(1) → 结婚(0)。
    private val factOrder = listOf(2, 1, 0)

    /**
     * Every kind other than 1 or 2, including 0, maps to the wedding type.
     */
    private fun typeOf(kind: Int): ImportantDateType = when (kind) {
        1 -> ImportantDateType.LICENSE_ANNIVERSARY
        2 -> ImportantDateType.DATING_ANNIVERSARY
        else -> ImportantDateType.WEDDING_ANNIVERSARY
    }

    /** 协议日期转 [BirthdayValue]；年份 ≤ 0 视为未填。 */
    private fun toValue(w: TapProtocol.DateWire): BirthdayValue = BirthdayValue(
        PartialDate(if (w.year > 0) w.year else null, w.month, w.day),
        if (w.lunar) CalendarType.LUNAR else CalendarType.SOLAR,
        w.leapMonth,
    )

    fun display(
        own: List<TapProtocol.DateWire>,
        peer: List<TapProtocol.DateWire>,
        today: LocalDate,
        lunar: LunarCalendar,
    ): Display {
        // Only the first entry of a kind counts, so later duplicates in a list are ignored.
        fun find(l: List<TapProtocol.DateWire>, kind: Int): TapProtocol.DateWire? = l.firstOrNull { it.kind == kind }

        val ownW = find(own, 0)
        val peerW = find(peer, 0)
        // Example: own has a wedding date and peer has none, so the else branch gives Blessing
        // with the hint set.
        val main = when {
            // 双方都没填婚礼：无争议，笼统贺词不带提示。
            ownW == null && peerW == null -> Display(Line.Blessing, dateCheckHint = false)
            // 双方婚礼同一天 → 纪念主句；否则（含一方缺婚礼）笼统贺词 + 提示。
            ownW != null && peerW != null && ownW.sameAs(peerW) -> weddingLine(toValue(ownW), today, lunar)
            else -> Display(Line.Blessing, dateCheckHint = true)
        }
        var extraHint = false
        val facts = mutableListOf<String>()
        // Kind 0 is in factOrder too, so a shared wedding date also gets a fact line, and a
        // mismatched wedding date sets extraHint again here.
        for (kind in factOrder) {
            val a = find(own, kind)
            val b = find(peer, kind)
            if (a == null && b == null) continue // 双方都没填：整类静默。
            if (a != null && b != null && a.sameAs(b)) {
                val v = toValue(a)
                val start = AnniversaryDurations.startDate(v, lunar)
                // When startDate returns null, this kind produces neither a fact nor a hint.
                if (start != null) {
                    if (start > today) { extraHint = true; continue } // 未来起点：不出事实行，只补提示。
                    AnniversaryDurations.fact(typeOf(kind), start, today)?.let { facts += it }
                }
                continue
            }
            // 只有一方填或双方不同日。
            extraHint = true
        }
        // Hints are ORed, so matching facts never clear a hint that the main line raised.
        return main.copy(dateCheckHint = main.dateCheckHint || extraHint, facts = facts)
    }

    /** 由婚礼日定主句：无年份只判今天是否纪念日；有年份按婚礼日与今天的先后分支。 */
    private fun weddingLine(own: BirthdayValue, today: LocalDate, lunar: LunarCalendar): Display {
        // Without a year there is no count of years or days to compute, so the only possible
        // result is the anniversary-day check.
        if (own.date.year == null) {
            val next = BirthdayMath.nextOccurrence(own, today, lunar)
            return Display(
                if (next == today) Line.AnniversaryDay else Line.Blessing,
                dateCheckHint = false,
            )
        }
        // A date that cannot be converted to a solar day falls back to Blessing without a hint.
        val weddingDay = BirthdayMath.solarBirthDate(own, lunar)
            ?: return Display(Line.Blessing, dateCheckHint = false)
        if (weddingDay > today) return Display(Line.Blessing, dateCheckHint = true)
        if (weddingDay == today) return Display(Line.Newlywed, dateCheckHint = false)
        val next = BirthdayMath.nextOccurrence(own, today, lunar)
        // 农历婚礼按农历年差计周年，阳历按阳历年差。
        val years = if (own.calendar == CalendarType.LUNAR) {
            // A lunar year is compared with today's lunar year, so the anniversary count changes
            // at the lunar anniversary rather than at the solar one.
            lunar.fromSolar(today).year - own.date.year!!
        } else {
            today.year - own.date.year!!
        }
        // Example: weddingDay five days before today gives between = 5, plus 1 = Days(6), so the
        // wedding day counts as day 1. Years below 1 also fall through to Days.
        return if (next == today && years >= 1) Display(Line.Anniversary(years), false)
        else Display(Line.Days(ChronoUnit.DAYS.between(weddingDay, today).toInt() + 1), false)
    }

    /** 主句文案。 */
    fun text(line: Line): String = when (line) {
        is Line.Days -> "与你相伴第 ${line.n} 天"
        is Line.Anniversary -> "结婚 ${line.years} 周年"
        Line.AnniversaryDay -> "今天是你们的结婚纪念日"
        Line.Blessing -> "愿你们白头偕老，岁岁常欢"
        Line.Newlywed -> "喜结连理，新婚快乐"
    }

    /** 主句；有事实短句时另起一行以「 · 」连接。 */
    fun text(d: Display): String =
        if (d.facts.isEmpty()) text(d.line) else text(d.line) + "\n" + d.facts.joinToString(" · ")
}
