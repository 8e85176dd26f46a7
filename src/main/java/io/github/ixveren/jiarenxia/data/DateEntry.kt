package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.ReminderPreference

/**
 * One important date of one person, together with its reminder settings
 * and, where there is one, the partner it is shared with.
 */
data class DateEntry(
    val type: ImportantDateType,
    val person: Person,
    val date: BirthdayValue,
    val reminderEnabled: Boolean,
    val reminderOffsets: Set<Int> = ReminderPreference.DEFAULT_OFFSETS,
    val partnerId: String? = null,
    val partnerName: String? = null,
    val partnerIsSelf: Boolean = false,
) {
    /**
     * The partner's name as seen by [viewerId]: the partner viewing the row
     * sees this entry's person, everyone else sees [partnerName].
     */
    fun partnerNameFor(viewerId: String?): String? = when (viewerId) {
        // Checked first, so the entry's own person sees the partner's name even if partnerId were
        // the same id.
        person.id -> partnerName
        // The partner viewing the row sees this entry's person as their partner.
        partnerId -> person.name
        else -> partnerName
    }
}
