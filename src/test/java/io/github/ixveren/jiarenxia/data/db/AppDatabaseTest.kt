/*
 * Checks the generated Room database directly. One test validates the freshly created schema
 * against Room's own expected schema. The others write through single DAOs and read back to check
 * ordering, affected-row counts, REPLACE and upsert behaviour, and foreign-key cascades. Helper
 * builders fill the many constructor arguments with fixed values, so each test only varies ids,
 * ordering keys and flags. The phone and date helpers always use person p1, so a test must insert
 * p1 before using them.
 */
package io.github.ixveren.jiarenxia.data.db

import android.app.Application
import androidx.room.Room
import androidx.room.RoomOpenDelegate
import androidx.room.util.performSuspending
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.PhoneLabel
import io.github.ixveren.jiarenxia.core.model.PhoneStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** 内存库经 AppDatabase_Impl 打开：表结构自检，以及新写的 DAO 的读写。只需一个 Context，不起 JiaRenXiaApp。 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {

    private val db: AppDatabase =
        Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()

    @After
    fun close() = db.close()

    /**
     * createdAt fills both timestamp fields; the getAll order checked below follows from it.
     */
    private fun person(id: String, isSelf: Boolean = false, createdAt: Long = 1L) = PersonEntity(
        id, "名$id", Gender.FEMALE, null, null, LivingStatus.ALIVE, isSelf, null, createdAt, createdAt,
    )

    private fun phone(id: String, number: String, createdAt: Long) = PhoneNumberEntity(
        id, "p1", number, PhoneLabel.MOBILE, PhoneStatus.ACTIVE, false, null, createdAt, createdAt,
    )

    private fun date(id: String, type: ImportantDateType, month: Int) = ImportantDateEntity(
        id, "p1", type, null, month, 1, CalendarType.SOLAR, false, null, 1L, 1L,
    )

    @Test
    fun freshDatabaseMatchesItsOwnSchemaCheck() = runBlocking {
        assertEquals(0, db.personDao().count()) // opens the database: createAllTables + onOpen
        // createOpenDelegate is not callable from here, so reflection opens it to reach the
        // delegate that carries the expected schema.
        val method = AppDatabase_Impl::class.java.getDeclaredMethod("createOpenDelegate")
        method.isAccessible = true
        val delegate = method.invoke(db) as RoomOpenDelegate
        // onValidateSchema runs on a connection supplied by performSuspending and compares the
        // tables it finds with those it expects.
        val result = performSuspending(db, true, false) { delegate.onValidateSchema(it) }
        // On a mismatch, the message shows the expected and found schema; an empty string is used
        // when there is none.
        assertTrue(result.expectedFoundMsg ?: "", result.isValid)
    }

    @Test
    fun personWithPhonesAndSnakeCaseColumns() = runBlocking {
        val persons = db.personDao()
        persons.insert(person("p2", createdAt = 2L))
        persons.insert(person("p1", isSelf = true, createdAt = 1L))
        // p2 was inserted first, yet p1 is listed first. p1 has both the smaller id and the
        // earlier createdAt.
        assertEquals(listOf("p1", "p2"), persons.getAll().map { it.id })
        assertEquals("p1", persons.observeSelf().first()?.id)
        // updateAvatar returns the number of rows changed: 1 for an existing id, 0 for an unknown
        // one.
        assertEquals(1, persons.updateAvatar("p1", "a.png", 5L))
        assertEquals(0, persons.updateAvatar("nobody", "a.png", 5L))
        assertEquals("a.png", persons.getById("p1")?.avatarPath)

        val phones = db.phoneNumberDao()
        // 插入顺序与 created_at 相反：读出按 created_at。
        phones.insert(phone("n2", "222", 20L))
        phones.insert(phone("n1", "111", 10L))
        // update rewrites the whole row, and this is how isPrimary gets set.
        phones.update(phone("n1", "111", 10L).copy(isPrimary = true))
        assertEquals(listOf("n1", "n2"), phones.observeForPerson("p1").first().map { it.id })
        // n1 is both the earliest and the primary number, so it is first under either ordering.
        assertTrue(phones.getForPerson("p1").first().isPrimary)
        // An unknown id in deleteByIds is ignored, and only n2 is removed.
        phones.deleteByIds(listOf("n2", "missing"))
        assertEquals(listOf("n1"), phones.getAll().map { it.id })

        // 外键级联（onOpen 打开 foreign_keys）：删人即删其电话。
        persons.deleteById("p1")
        assertEquals(0, phones.count())
        assertNull(persons.observeById("p1").first())
    }

    @Test
    fun birthdaysWithReminderPreferenceAndOffsets() = runBlocking {
        db.personDao().insert(person("p1"))
        val dates = db.importantDateDao()
        dates.insert(date("d1", ImportantDateType.BIRTHDAY_SOLAR, 5))
        dates.insert(date("d2", ImportantDateType.BIRTHDAY_LUNAR, 3))
        dates.insert(date("d3", ImportantDateType.DEATH_ANNIVERSARY, 1))
        // 生日 = 公历或农历生日两种类型，按月日排序；忌日不在其中。
        assertEquals(listOf("d2", "d1"), dates.getBirthdays("p1").map { it.id })
        assertEquals(listOf("d2", "d1"), dates.observeBirthdays().first().map { it.id })
        assertEquals("d3", dates.getByPersonAndType("p1", ImportantDateType.DEATH_ANNIVERSARY.name)?.id)
        dates.deleteByPersonAndType("p1", ImportantDateType.DEATH_ANNIVERSARY.name)
        // After the delete, only the two birthdays are left.
        assertEquals(listOf("d2", "d1"), dates.getAllDates().map { it.id })

        val prefs = db.reminderPreferenceDao()
        prefs.insert(ReminderPreferenceEntity("r1", "d1", true, 1L, 1L))
        // The update sets enabled to false and changes the updated timestamp from 1 to 2.
        prefs.update(ReminderPreferenceEntity("r1", "d1", false, 1L, 2L))
        db.reminderOffsetDao().insertAll(listOf(ReminderOffsetEntity("o1", "r1", 1), ReminderOffsetEntity("o7", "r1", 7)))
        assertEquals(false, prefs.getForDate("d1")?.enabled)
        // r1 is found for p1 through d1, which is a birthday date.
        assertEquals(listOf("r1"), prefs.observeBirthdayPreferences("p1").first().map { it.id })
        assertEquals(setOf(1, 7), db.reminderOffsetDao().observeBirthdayForPerson("p1").first().map { it.daysBefore }.toSet())
        // REPLACE on the same date swaps the preference; its old offsets cascade away.
        prefs.insert(ReminderPreferenceEntity("r2", "d1", true, 3L, 3L))
        assertEquals(listOf("r2"), prefs.getAll().map { it.id })
        assertEquals(0, db.reminderOffsetDao().count())
    }

    @Test
    fun callQuestionsCustomTitlesAndHomeVisitPlans() = runBlocking {
        db.personDao().insert(person("p1"))
        db.personDao().insert(person("p2"))

        val questions = db.callQuestionDao()
        questions.insert(CallQuestionEntity("q2", "p1", "身体好吗", false, 2L, 2L))
        // upsertAll inserts q1 even though it did not exist yet.
        questions.upsertAll(listOf(CallQuestionEntity("q1", "p1", "吃了吗", false, 1L, 1L)))
        // The update by id changes both text and keep, and returns 1 changed row.
        assertEquals(1, questions.update("q1", "吃饭了吗", true, 9L))
        // updateKeep on an unknown id changes nothing and returns 0.
        assertEquals(0, questions.updateKeep("missing", true, 9L))
        val q1 = questions.get("q1")!!
        assertEquals("吃饭了吗" to true, q1.text to q1.keep)
        // q1 comes before q2; it has both the smaller id and the earlier createdAt.
        assertEquals(listOf("q1", "q2"), questions.observeForPerson("p1").first().map { it.id })
        questions.deleteIds(listOf("q2"))
        assertEquals(1, questions.countForPerson("p1"))

        val titles = db.customTitleDao()
        titles.upsert(CustomTitleEntity("t1", "p1", "p2", "姐", 1L, 1L))
        // Upserting the same id t1 again replaces the title, so the count stays at 1.
        titles.upsert(CustomTitleEntity("t1", "p1", "p2", "二姐", 1L, 2L))
        assertEquals("二姐", titles.getForPair("p1", "p2")?.title)
        // Titles are directional: the pair p1 to p2 gives no answer for p2 to p1.
        assertNull(titles.getForPair("p2", "p1"))
        assertEquals(1, titles.count())
        titles.delete("p1", "p2")
        assertEquals(emptyList<CustomTitleEntity>(), titles.observeAll().first())

        val plans = db.homeVisitPlanDao()
        plans.insert(HomeVisitPlanEntity("v2", 30, 2L, 2L))
        plans.insert(HomeVisitPlanEntity("v1", 7, 1L, 1L))
        plans.update(HomeVisitPlanEntity("v1", 14, 1L, 3L))
        // v1 is listed before v2 even though v2 was inserted first, and the update changed v1's
        // interval from 7 to 14.
        assertEquals(listOf("v1" to 14, "v2" to 30), plans.observeAll().first().map { it.id to it.intervalDays })
        plans.delete("v2")
        assertEquals(listOf("v1"), plans.getAll().map { it.id })
        // get on a deleted id returns null.
        assertNull(plans.get("v2"))
    }
}
