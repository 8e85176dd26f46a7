package io.github.ixveren.jiarenxia.core.model

enum class ImportantDateType {
    BIRTHDAY_SOLAR,
    BIRTHDAY_LUNAR,
    DEATH_ANNIVERSARY,
    WEDDING_ANNIVERSARY,
    LICENSE_ANNIVERSARY,
    DATING_ANNIVERSARY;

    val isBirthday: Boolean get() = this == BIRTHDAY_SOLAR || this == BIRTHDAY_LUNAR

    /** Anniversaries that belong to a couple rather than a single person. */
    val isCoupleShared: Boolean get() = this == WEDDING_ANNIVERSARY ||
        this == LICENSE_ANNIVERSARY || this == DATING_ANNIVERSARY

    /** The calendar a birthday's (month, day) is anchored in, null for any other type. */
    val birthdayCalendar: CalendarType? get() = when (this) {
        BIRTHDAY_SOLAR -> CalendarType.SOLAR
        BIRTHDAY_LUNAR -> CalendarType.LUNAR
        else -> null
    }

    companion object {
        /**
         * Inverse of birthdayCalendar for the two birthday types.
         */
        fun birthdayOf(calendar: CalendarType): ImportantDateType = when (calendar) {
            CalendarType.SOLAR -> BIRTHDAY_SOLAR
            CalendarType.LUNAR -> BIRTHDAY_LUNAR
        }
    }
}
