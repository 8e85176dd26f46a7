/*
 * Keeps a person's optional solar and lunar birthdays in fixed slots, and rejects at construction
 * any value whose calendar doesn't match its slot.
 */
package io.github.ixveren.jiarenxia.core.model

/**
 * 一个人可同时拥有「公历一条 + 农历一条」生日: [solar] / [lunar] 必须分占两个槽位 (领域不变量)。
 * 取值统一经 [get], 按固定槽位顺序遍历统一经 [list]。
 */
data class PersonBirthdays(
    val solar: BirthdayValue? = null,
    val lunar: BirthdayValue? = null,
) {
    init {
        require(solar == null || solar.calendar == CalendarType.SOLAR) { "solar slot" }
        require(lunar == null || lunar.calendar == CalendarType.LUNAR) { "lunar slot" }
        // Only the solar slot is checked for leapMonth, so a lunar value may carry it.
        require(solar == null || !solar.leapMonth) { "solar leapMonth" }
    }

    operator fun get(calendar: CalendarType): BirthdayValue? =
        if (calendar == CalendarType.SOLAR) solar else lunar

    /**
     * copy reruns init, so putting a mismatched value in a slot throws IllegalArgumentException.
     */
    fun with(calendar: CalendarType, value: BirthdayValue?): PersonBirthdays =
        if (calendar == CalendarType.SOLAR) copy(solar = value) else copy(lunar = value)

    /** 固定顺序 (公历→农历) 的非空生日。 */
    val list: List<BirthdayValue>
        get() = listOfNotNull(solar, lunar)

    fun isEmpty(): Boolean = solar == null && lunar == null
    fun isNotEmpty(): Boolean = !isEmpty()
}
