/*
 * Gives named, typed access to the sixteen flow values that the person detail screen combines into
 * one array. Each getter casts its fixed slot again on every read, so the array order must match
 * the order in which the flows were combined. A wrong order or type fails only when that property
 * is read.
 */
package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.core.model.BabyCelebrationKind
import io.github.ixveren.jiarenxia.core.model.ContactLog
import io.github.ixveren.jiarenxia.core.model.FamilyTask
import io.github.ixveren.jiarenxia.core.model.Medication
import io.github.ixveren.jiarenxia.core.model.MedicationPersonPrefs
import io.github.ixveren.jiarenxia.core.model.PersonFact
import io.github.ixveren.jiarenxia.core.model.Pregnancy
import io.github.ixveren.jiarenxia.data.ChecklistProgress
import io.github.ixveren.jiarenxia.data.DateEntry
import io.github.ixveren.jiarenxia.data.ItemsProgress
import io.github.ixveren.jiarenxia.data.PersonDetail
import io.github.ixveren.jiarenxia.data.db.CallQuestionEntity
import io.github.ixveren.jiarenxia.domain.FamilyOverview
import java.time.LocalDate

/** 16 路 flow 合并结果，按下标取各路的值。 */
internal data class PersonDetailCombine(val values: Array<Any?>) {
    /**
     * Slots 0, 1 and 9 are cast to nullable types, so a null value passes through as null.
     */
    val detail: PersonDetail? get() = values[0] as PersonDetail?
    val overview: FamilyOverview? get() = values[1] as FamilyOverview?
    @Suppress("UNCHECKED_CAST") val tasks: List<FamilyTask> get() = values[2] as List<FamilyTask>
    @Suppress("UNCHECKED_CAST") val dateEntries: List<DateEntry> get() = values[3] as List<DateEntry>
    /**
     * Generic casts like this are unchecked: only the outer Map type is verified, and wrong key or
     * value types fail later where they are used.
     */
    @Suppress("UNCHECKED_CAST") val contactPlans: Map<String, Int> get() = values[4] as Map<String, Int>
    @Suppress("UNCHECKED_CAST") val contactLogs: List<ContactLog> get() = values[5] as List<ContactLog>
    @Suppress("UNCHECKED_CAST") val facts: List<PersonFact> get() = values[6] as List<PersonFact>
    @Suppress("UNCHECKED_CAST") val pregnancies: List<Pregnancy> get() = values[7] as List<Pregnancy>
    @Suppress("UNCHECKED_CAST") val checklists: List<ChecklistProgress> get() = values[8] as List<ChecklistProgress>
    val postnatalItems: ItemsProgress? get() = values[9] as ItemsProgress?
    @Suppress("UNCHECKED_CAST")
    val celebrations: Map<BabyCelebrationKind, LocalDate> get() = values[10] as Map<BabyCelebrationKind, LocalDate>
    @Suppress("UNCHECKED_CAST") val medications: List<Medication> get() = values[11] as List<Medication>
    @Suppress("UNCHECKED_CAST") val medPrefs: List<MedicationPersonPrefs> get() = values[12] as List<MedicationPersonPrefs>
    /**
     * Casting to non-null Boolean throws if slot 13 or 14 holds null.
     */
    val medRemindersOn: Boolean get() = values[13] as Boolean
    val medOnTimeOn: Boolean get() = values[14] as Boolean
    @Suppress("UNCHECKED_CAST") val callQuestions: List<CallQuestionEntity> get() = values[15] as List<CallQuestionEntity>
}
