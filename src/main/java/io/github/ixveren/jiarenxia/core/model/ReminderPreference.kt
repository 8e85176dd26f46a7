/*
 * Records whether reminders are enabled for one important date and which offsets they fire at. The
 * companion object chooses default offsets according to the date's type.
 */
package io.github.ixveren.jiarenxia.core.model

data class ReminderPreference(
    val id: String,
    val importantDateId: String,
    val enabled: Boolean = true,
    val reminderOffsets: Set<Int> = DEFAULT_OFFSETS,
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
) {
    companion object {
        val DEFAULT_OFFSETS: Set<Int> = setOf(0, 1)

        /**
         * Offsets are sets, so setOf(3, 0) equals setOf(0, 3). Death anniversaries and any
         * unlisted type share DEFAULT_OFFSETS.
         */
        fun defaultOffsetsFor(type: ImportantDateType): Set<Int> = when (type) {
            ImportantDateType.DEATH_ANNIVERSARY -> DEFAULT_OFFSETS
            ImportantDateType.WEDDING_ANNIVERSARY -> setOf(3, 0)
            ImportantDateType.LICENSE_ANNIVERSARY, ImportantDateType.DATING_ANNIVERSARY -> setOf(1, 0)
            else -> DEFAULT_OFFSETS
        }
    }
}
