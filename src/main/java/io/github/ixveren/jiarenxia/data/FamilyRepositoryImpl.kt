package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.kinship.FamilyGraph
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.Person
import io.github.ixveren.jiarenxia.core.model.ReminderPreference
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorage
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.CustomTitleDao
import io.github.ixveren.jiarenxia.data.db.ImportantDateDao
import io.github.ixveren.jiarenxia.data.db.ImportantDateEntity
import io.github.ixveren.jiarenxia.data.db.PersonDao
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.PhoneNumberDao
import io.github.ixveren.jiarenxia.data.db.PhoneNumberEntity
import io.github.ixveren.jiarenxia.data.db.RelationshipDao
import io.github.ixveren.jiarenxia.data.db.RelationshipEntity
import io.github.ixveren.jiarenxia.data.db.ReminderOffsetDao
import io.github.ixveren.jiarenxia.data.db.ReminderOffsetEntity
import io.github.ixveren.jiarenxia.data.db.ReminderPreferenceDao
import io.github.ixveren.jiarenxia.data.db.ReminderPreferenceEntity
import io.github.ixveren.jiarenxia.data.db.toBirthdayValue
import io.github.ixveren.jiarenxia.data.db.toModel
import io.github.ixveren.jiarenxia.domain.lunar.BirthdayMath
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

@Singleton
class FamilyRepositoryImpl @Inject constructor(
    private val db: AppDatabase,
    private val avatarStorage: AvatarStorage,
    private val ids: IdGenerator,
    private val clock: TimeSource,
    private val lunar: LunarCalendar,
) : FamilyRepository {

    companion object {
        // Reminder offsets (in days before the date) that may be configured
        val ALLOWED_OFFSETS: Set<Int> = setOf(0, 1, 3, 7)

        fun defaultOffsets(type: ImportantDateType): Set<Int> = ReminderPreference.defaultOffsetsFor(type)
    }

    /**
     * These getters ask db for the DAO on each access instead of storing it.
     */
    private val personDao: PersonDao get() = db.personDao()
    private val phoneDao: PhoneNumberDao get() = db.phoneNumberDao()
    private val relDao: RelationshipDao get() = db.relationshipDao()
    private val dateDao: ImportantDateDao get() = db.importantDateDao()
    private val prefDao: ReminderPreferenceDao get() = db.reminderPreferenceDao()
    private val offsetDao: ReminderOffsetDao get() = db.reminderOffsetDao()
    private val customTitleDao: CustomTitleDao get() = db.customTitleDao()

    override fun observeSelf(): Flow<Person?> = personDao.observeSelf().map { it?.toModel() }

    override fun observeFamilyGraph(): Flow<FamilyGraph> = combine(
        personDao.observeAll(),
        relDao.observeAll(),
        dateDao.observeBirthdays(),
    ) { persons, rels, dates ->
        val byPerson = dates.groupBy { it.personId }
        FamilyGraph(
            persons = persons.map { it.toModel() },
            relationships = rels.map { it.toModel() },
            // Persons whose birthday resolves to a Gregorian date
            gregorianBirthDates = byPerson.mapNotNull { (personId, rows) ->
                BirthdayMath.resolveBirthDate(rows.map { it.toBirthdayValue() }, lunar).date?.let { date ->
                    personId to PartialDate(date.year, date.monthValue, date.dayOfMonth)
                }
            }.toMap(),
            birthdays = byPerson.mapValues { (_, rows) ->
                rows.sortedBy { it.calendarType }.map { it.toBirthdayValue() }
            },
        )
    }

    /**
     * Every emission of any of the six per-person flows rebuilds the whole PersonDetail.
     */
    override fun observePersonDetail(personId: String): Flow<PersonDetail?> {
        val flows = arrayOf<Flow<Any?>>(
            personDao.observeById(personId),
            phoneDao.observeForPerson(personId),
            dateDao.observeBirthdays(personId),
            prefDao.observeBirthdayPreferences(personId),
            relDao.observeForPerson(personId),
            offsetDao.observeBirthdayForPerson(personId),
        )
        // The typed combine overloads take at most five flows, so the six sources go through the
        // vararg form. Each values index must match the position of its flow in the array above.
        @Suppress("UNCHECKED_CAST")
        return combine(*flows) { values ->
            val entity = values[0] as PersonEntity? ?: return@combine null
            val phones = values[1] as List<PhoneNumberEntity>
            val birthdayDates = values[2] as List<ImportantDateEntity>
            val birthdayPreferences = values[3] as List<ReminderPreferenceEntity>
            val rels = values[4] as List<RelationshipEntity>
            val birthdayOffsets = values[5] as List<ReminderOffsetEntity>
            PersonDetail(
                person = entity.toModel(),
                phoneNumbers = phones.map { it.toModel() },
                importantDates = birthdayDates.map { it.toModel() },
                reminderPreference = birthdayPreferences.firstOrNull()?.toModel(),
                relationships = rels.map { it.toModel() },
                reminderOffsets = birthdayOffsets.map { it.toModel() }.sortedBy { it.offsetDay },
            )
        }
    }

    override fun observeDefaultNumbers(): Flow<Map<String, String>> = phoneDao.observeAll().map { all ->
        all.filter { it.isDefaultSms }.associate { it.personId to it.number }
    }

    override fun observeBirthdayEntries(): Flow<List<BirthdayEntry>> {
        return combine(
            personDao.observeAll(),
            dateDao.observeBirthdays(),
            prefDao.observeAll(),
            offsetDao.observeAll(),
        ) { persons, dates, prefs, offsets ->
            birthdayEntries(persons, dates, prefs, offsets)
        }
    }

    /**
     * This is a one-shot counterpart of observeBirthdayEntries. It uses the same mapping, built
     * from four separate reads.
     */
    override suspend fun getBirthdayEntries(): List<BirthdayEntry> {
        return birthdayEntries(
            persons = personDao.getAll(),
            dates = dateDao.getBirthdays(),
            prefs = prefDao.getAll(),
            offsets = offsetDao.getAll(),
        )
    }

}
