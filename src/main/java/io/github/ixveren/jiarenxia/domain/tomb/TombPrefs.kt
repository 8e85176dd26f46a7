/*
 * Stores which tomb-sweeping days are enabled and per-person overrides, and mournerOn combines the
 * two id sets with the person's defaultOn flag. For example, an id listed in both excludedIds and
 * includedIds stays off, because the exclusion check runs first.
 */
package io.github.ixveren.jiarenxia.domain.tomb

/**
 * 祭扫偏好：开启的日子，以及对各人的单独开关。
 */
data class TombPrefs(
    val days: Set<TombDay> = DEFAULT_DAYS,
    /** 中元节的日期，默认 15。 */
    val zhongyuanDay: Int = 15,
    val excludedIds: Set<String> = emptySet(),
    val includedIds: Set<String> = emptySet(),
) {
    /** 排除优先；否则单独开启或默认开启即算开启。 */
    fun mournerOn(m: TombMourner): Boolean =
        m.personId !in excludedIds &&
            (m.personId in includedIds || m.defaultOn)

    companion object {
        // Five days are enabled unless the caller passes its own set.
        val DEFAULT_DAYS: Set<TombDay> = setOf(
            TombDay.QINGMING, TombDay.ZHONGYUAN, TombDay.HANYI,
            TombDay.DEATH_DAY, TombDay.MOURNING,
        )
    }
}
