/*
 * Works out a day counter and upcoming day-count milestones for the self person's current partner
 * from a list of dated entries. Both public functions first keep couple-shared entries that
 * involve self and a partner not known to be non-living (selfEntries). They then choose the
 * partner whose latest already-started entry is newest (currentPartner) and use only that
 * partner's entries. Start dates come from AnniversaryDurations.startDate with the lunar calendar;
 * entries with no resolvable start, or a start after today, are skipped throughout.
 */
package io.github.ixveren.jiarenxia.domain.anniversary

import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.data.DateEntry
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import java.time.LocalDate
import java.time.temporal.ChronoUnit

object CoupleCounter {

    /**
     * Pairs an entry with the id of whoever is on the other side from self.
     */
    private data class SelfEntry(val entry: DateEntry, val partnerId: String)

    data class CoupleLine(
        val partnerId: String,
        val title: String,
        val note: String?,
    )

    data class Milestone(
        val entry: DateEntry,
        val partnerId: String,
        val type: ImportantDateType,
        val dayNumber: Int,
        val date: LocalDate,
        val daysUntil: Int,
        val label: String,
    )

    /**
     * This order is the priority used by counter and the iteration order used by milestones.
     */
    private val COUPLE_TYPES = listOf(
        ImportantDateType.DATING_ANNIVERSARY,
        ImportantDateType.WEDDING_ANNIVERSARY,
        ImportantDateType.LICENSE_ANNIVERSARY,
    )

    /** 固定的纪念日天数：100/520/1000/1314 与 2000 起每满 1000 的天数。 */
    private val MILESTONE_NUMBERS: Sequence<Int> =
        sequenceOf(100, 520, 1000, 1314) + generateSequence(2000) { it + 1000 }

    /** 本人爱人 = self 的配偶（self 为 person 时取 partner，self 为 partner 时取 person）。 */
    private fun selfEntries(dates: List<DateEntry>, overview: FamilyOverview?): List<SelfEntry> =
        dates.mapNotNull { e ->
            if (!e.type.isCoupleShared) return@mapNotNull null
            // Entries where neither side is self are dropped.
            if (!e.person.isSelf && !e.partnerIsSelf) return@mapNotNull null
            // If self is the person, the partner comes from partnerId, and a null partnerId drops
            // the entry; otherwise the partner is the entry's person.
            val partnerId = (if (e.person.isSelf) e.partnerId else e.person.id)
                ?: return@mapNotNull null
            val partnerStatus = overview?.byId?.get(partnerId)?.person?.livingStatus
            // An unknown status (no overview, or the id is not in byId) keeps the entry; only a
            // known status other than ALIVE removes it.
            if (partnerStatus != null && partnerStatus != LivingStatus.ALIVE) {
                return@mapNotNull null
            }
            SelfEntry(e, partnerId)
        }

    /** 当前爱人 = 与本人配偶关联的最近已发生的任一纪念日的配偶。
     *  跨类型取起始最近的一条。 */
    private fun currentPartner(
        entries: List<SelfEntry>,
        today: LocalDate,
        lunar: LunarCalendar,
    ): String? {
        var partnerId: String? = null
        var pivot: LocalDate? = null
        for (se in entries) {
            val start = AnniversaryDurations.startDate(se.entry.date, lunar) ?: continue
            // A start equal to today still counts as having happened.
            if (start.isAfter(today)) continue
            // The comparison is strict, so when two partners share the newest start, the one met
            // first in the list wins.
            if (pivot == null || start.isAfter(pivot)) {
                pivot = start
                partnerId = se.partnerId
            }
        }
        return partnerId
    }

    /**
     * Tries the overview's custom title, then the overview name, then the entry's partnerName,
     * then the entry's person name; blank overview values fall through.
     */
    private fun label(overview: FamilyOverview?, partnerId: String, entry: DateEntry): String =
        overview?.byId?.get(partnerId)?.customTitle?.takeIf { it.isNotBlank() }
            ?: overview?.byId?.get(partnerId)?.person?.name?.takeIf { it.isNotBlank() }
            ?: entry.partnerName
            ?: entry.person.name

    /** 当前爱人的计数主行：按恋爱/结婚/领证的优先级，取该爱人已发生的、起始最近的一条纪念日。 */
    fun counter(
        dates: List<DateEntry>,
        overview: FamilyOverview?,
        today: LocalDate,
        lunar: LunarCalendar,
    ): CoupleLine? {
        val self = selfEntries(dates, overview)
        val partnerId = currentPartner(self, today, lunar) ?: return null
        val forPartner = self.filter { it.partnerId == partnerId }
        // 主行类型优先级：恋爱 > 结婚 > 领证，取最近发生的一条
        var primary: SelfEntry? = null
        var primaryStart: LocalDate? = null
        val byType = forPartner.groupBy { it.entry.type }
        // The first type with any started entry decides the main line, so a dating entry beats a
        // newer wedding entry. Within that type, the latest start wins.
        for (t in COUPLE_TYPES) {
            for (se in byType[t].orEmpty()) {
                val start = AnniversaryDurations.startDate(se.entry.date, lunar) ?: continue
                if (start.isAfter(today)) continue
                if (primaryStart == null || start.isAfter(primaryStart)) {
                    primaryStart = start
                    primary = se
                }
            }
            if (primary != null) break
        }
        // Null when the partner's started entries are all of types outside COUPLE_TYPES.
        val p = primary ?: return null
        val start = primaryStart!!
        // The count is inclusive: a start of today gives day 1, and a start nine days ago gives
        // day 10.
        val days = ChronoUnit.DAYS.between(start, today) + 1
        val name = label(overview, p.partnerId, p.entry)
        val title = "和${name}${AnniversaryDurations.verb(p.entry.type)}第 $days 天"

        // 副行：主行类型之外的结婚/领证 fact；领证与已列出的日期同日时跳过
        val factTypes = listOf(
            ImportantDateType.WEDDING_ANNIVERSARY,
            ImportantDateType.LICENSE_ANNIVERSARY,
        )
        // Seeded with the main line's start, so a license on that same day is not listed again.
        val seen = mutableSetOf<LocalDate>()
        seen.add(start)
        val notes = mutableListOf<String>()
        for (t in factTypes) {
            // Skipping the main line's type also skips every other entry of that type.
            if (t == p.entry.type) continue
            for (se in byType[t].orEmpty()) {
                val s = AnniversaryDurations.startDate(se.entry.date, lunar) ?: continue
                if (s.isAfter(today)) continue
                // Only license dates are checked against seen. Wedding dates are still added, so a
                // license on a wedding day is dropped.
                if (t == ImportantDateType.LICENSE_ANNIVERSARY && s in seen) continue
                seen.add(s)
                // When fact returns null, nothing is added.
                AnniversaryDurations.fact(t, s, today)?.let { notes.add(it) }
            }
        }
        return CoupleLine(
            partnerId = p.partnerId,
            title = title,
            note = notes.joinToString(" · ").ifEmpty { null },
        )
    }

    /** 当前爱人的天数里程碑：日期在 [today, today+windowDays] 内的，按日期升序。 */
    fun milestones(
        dates: List<DateEntry>,
        overview: FamilyOverview?,
        today: LocalDate,
        lunar: LunarCalendar,
        windowDays: Int,
    ): List<Milestone> {
        val self = selfEntries(dates, overview)
        val partnerId = currentPartner(self, today, lunar) ?: return emptyList()
        val forPartner = self.filter { it.partnerId == partnerId }
        val out = mutableListOf<Milestone>()
        // 同一日期与天数的组合只保留一条
        val seen = mutableSetOf<Pair<LocalDate, Int>>()
        for (t in COUPLE_TYPES) {
            for (se in forPartner.filter { it.entry.type == t }) {
                val start = AnniversaryDurations.startDate(se.entry.date, lunar) ?: continue
                if (start.isAfter(today)) continue
                val name = label(overview, se.partnerId, se.entry)
                for (n in MILESTONE_NUMBERS) {
                    // For example, a start of Jan 1 in a non-leap year puts day 100 on Apr 10.
                    val date = start.plusDays(n - 1L) // 第 n 天 = start + (n-1)
                    val daysUntil = ChronoUnit.DAYS.between(today, date).toInt()
                    // MILESTONE_NUMBERS is endless, so this break is the only exit. It holds
                    // because daysUntil grows with n.
                    if (daysUntil > windowDays) break // exact-day 单调递增，窗之外不再有
                    // Short-circuiting means past dates are never recorded. The key lets entries
                    // with the same start collapse to one milestone.
                    if (daysUntil >= 0 && seen.add(date to n)) {
                        out.add(
                            Milestone(
                                entry = se.entry,
                                partnerId = se.partnerId,
                                type = t,
                                dayNumber = n,
                                date = date,
                                daysUntil = daysUntil,
                                label = "和${name}${AnniversaryDurations.verb(t)}第 $n 天",
                            ),
                        )
                    } // daysUntil < 0 跳过（已过）
                }
            }
        }
        // The sort is stable, so milestones on the same date keep the type-priority order.
        return out.sortedBy { it.date }
    }
}
