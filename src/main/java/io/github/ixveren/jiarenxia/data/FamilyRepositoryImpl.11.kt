package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.RelationshipSpec
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.core.model.RelativeAgeOrder
import io.github.ixveren.jiarenxia.core.model.ReminderPreference
import io.github.ixveren.jiarenxia.data.db.ImportantDateDao
import io.github.ixveren.jiarenxia.data.db.PersonDao
import io.github.ixveren.jiarenxia.data.db.RelationshipDao
import io.github.ixveren.jiarenxia.data.db.RelationshipEntity
import io.github.ixveren.jiarenxia.data.db.ReminderOffsetDao
import io.github.ixveren.jiarenxia.data.db.ReminderOffsetEntity
import io.github.ixveren.jiarenxia.data.db.ReminderPreferenceDao
import io.github.ixveren.jiarenxia.data.db.ReminderPreferenceEntity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FamilyRepositoryImpl @Inject constructor(
    private val personDao: PersonDao,
    val relDao: RelationshipDao,
    val dateDao: ImportantDateDao,

    val prefDao: ReminderPreferenceDao,
    val offsetDao: ReminderOffsetDao,
    private val links: PersonRelationshipLinks,
    private val ids: IdGenerator,
) : FamilyRepository {

    companion object {
        fun defaultOffsets(type: ImportantDateType): Set<Int> =
            ReminderPreference.defaultOffsetsFor(type)

    }

    private suspend fun syncBirthday(
        personId: String,
        calendar: CalendarType,
        birthday: BirthdayValue?,
        now: Long,
    ) {
        // Each person holds at most one birthday per calendar type, looked up by the type's name.
        val type = ImportantDateType.birthdayOf(calendar)
        val existing = dateDao.getByPersonAndType(personId, type.name)
        when {
            birthday == null -> {
                // Birthday cleared: remove the stored date if there is one
                if (existing != null) {
                    dateDao.deleteByPersonAndType(personId, type.name)
                }
            }
            // Updating in place keeps the date id, so its existing reminder preference stays
            // attached.
            existing != null -> dateDao.update(existing.withValue(birthday, now))
            else -> createBirthdayWithPreference(personId, birthday, now)
        }
    }

    private suspend fun createBirthdayWithPreference(personId: String, birthday: BirthdayValue, now: Long) {
        val type = ImportantDateType.birthdayOf(birthday.calendar)
        val e = dateEntity(personId, type, birthday, now)
        dateDao.insert(e)
        // default reminder: enable only when this is the person's only birthday
        val dateId = e.id
        // The count is taken after the insert. A first birthday gives 1, so its reminder is
        // enabled. A second birthday in another calendar gives 2, so its reminder starts disabled.
        val dateCount = dateDao.getBirthdays(personId).size
        insertPreference(dateId, enabled = dateCount == 1, now = now, defaultOffsets(type))
    }

    /**
     * Insert a reminder preference for a date together with its reminder offsets.
     */
    private suspend fun insertPreference(
        dateId: String,
        enabled: Boolean,
        now: Long,
        offsets: Set<Int> = ReminderPreference.DEFAULT_OFFSETS,
    ) {
        val prefId = ids.newId()
        val pref = ReminderPreferenceEntity(
            id = prefId,
            importantDateId = dateId,
            enabled = enabled,
            createdAt = now,
            updatedAt = now,
        )
        // The preference row goes in first because every offset row references prefId.
        prefDao.insert(pref)
        // Each offset gets its own id. An empty set still stores the preference, just with no
        // offsets.
        offsetDao.insertAll(offsets.map { ReminderOffsetEntity(ids.newId(), prefId, it) })
    }

    /**
     * Insert a relationship, normalizing sourcePersonId <-> targetPersonId order for
     * symmetric types (SPOUSE/SIBLING/COUSIN).
     */
    private suspend fun insertRelationship(
        spec: RelationshipSpec,
        now: Long,
        id: String = ids.newId(),
    ) {
        var src = spec.sourcePersonId
        var tgt = spec.targetPersonId
        // Relative-age order is only meaningful for SIBLING/COUSIN; null everywhere else.
        var order: RelativeAgeOrder? =
            if (spec.type == RelationshipType.SIBLING || spec.type == RelationshipType.COUSIN)
                spec.relativeAgeOrder else null
        // Symmetric pairs are stored with the smaller id as source, so A–B and B–A end up as the
        // same row direction. For example, source "b" and target "a" are stored as "a" → "b".
        if ((spec.type == RelationshipType.SPOUSE ||
                spec.type == RelationshipType.SIBLING || spec.type == RelationshipType.COUSIN)
            && src > tgt
        ) {
            val t = src; src = tgt; tgt = t
            // The relative-age order is read from the source's side, so it is inverted whenever
            // the ends are swapped. A null order stays null.
            order = order?.inverse()
        }
        relDao.insert(
            RelationshipEntity(
                id = id,
                sourcePersonId = src,
                targetPersonId = tgt,
                type = spec.type,
                relativeAgeOrder = order,
                createdAt = now,
                updatedAt = now,
            )
        )
    }

}
