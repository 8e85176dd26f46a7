// combineInternal is internal to kotlinx.coroutines
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.ReminderPreference
import io.github.ixveren.jiarenxia.data.db.ImportantDateEntity
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.PhoneNumberEntity
import io.github.ixveren.jiarenxia.data.db.RelationshipEntity
import io.github.ixveren.jiarenxia.data.db.ReminderOffsetEntity
import io.github.ixveren.jiarenxia.data.db.ReminderPreferenceEntity
import io.github.ixveren.jiarenxia.data.db.toBirthdayValue
import io.github.ixveren.jiarenxia.data.db.toModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/**
 * Expects flows in the order person, phones, dates, reminder preferences, relationships, reminder
 * offsets, because the casts in collect read the values by that position.
 */
class PersonDetailCombineFlow(
    private val flows: Array<out Flow<Any?>>,
) : Flow<PersonDetail?> {
    override suspend fun collect(collector: FlowCollector<PersonDetail?>) {
        // Runs with the latest value of every flow once each flow has emitted; a null person
        // yields a null detail, and the other lists are not read.
        val transform: suspend FlowCollector<PersonDetail?>.(Array<Any?>) -> Unit = { args ->
            val personEntity = args[0] as PersonEntity?
            val result = personEntity?.let {
                // These casts check only that each value is a List, so the element types depend on
                // the flow order.
                @Suppress("UNCHECKED_CAST")
                val phones = args[1] as List<PhoneNumberEntity>
                val dates = args[2] as List<ImportantDateEntity>
                val reminderPrefs = args[3] as List<ReminderPreferenceEntity>
                val relationships = args[4] as List<RelationshipEntity>
                val reminderOffsets = args[5] as List<ReminderOffsetEntity>

                // If two preferences share a date id, associateBy keeps the last one.
                val prefByDateId = reminderPrefs.associateBy { prefEntity -> prefEntity.importantDateId }
                val offsetsByPref = reminderOffsets.groupBy { offsetEntity -> offsetEntity.reminderPreferenceId }

                // Dates whose type has no birthday calendar are dropped, and toMap keeps the last
                // date for each calendar, so each calendar maps to at most one birthday.
                val birthdaysMap = dates
                    .mapNotNull { importantDateEntity ->
                        val cal = importantDateEntity.type.birthdayCalendar ?: return@mapNotNull null
                        val pref = prefByDateId[importantDateEntity.id]

                        val birthdayValue = importantDateEntity.toBirthdayValue()

                        // A date without a preference gets a null reminder.
                        val reminderPref = pref?.let {
                            // groupBy never yields empty lists, so a preference with no offset
                            // rows falls back to DEFAULT_OFFSETS; toSet merges repeats, so
                            // daysBefore values 7, 1, 1 become {7, 1}.
                            val offsets = offsetsByPref[pref.id]?.map { off -> off.daysBefore }?.toSet()
                                ?: ReminderPreference.DEFAULT_OFFSETS
                            pref.toModel(offsets)
                        }

                        cal to BirthdayDetail(
                            dateId = importantDateEntity.id,
                            value = birthdayValue,
                            reminder = reminderPref,
                        )
                    }
                    .toMap()

                PersonDetail(
                    person = personEntity.toModel(),
                    phones = phones.map { it.toModel() },
                    birthdays = birthdaysMap,
                    relationships = relationships.map { it.toModel() },
                )
            }
            emit(result)
        }

        // The factory gives combine a fresh slot array sized to flows, which needs at least six
        // entries for the indexing above.
        collector.combineInternal(flows, { arrayOfNulls<Any?>(flows.size) }, transform)
    }
}
