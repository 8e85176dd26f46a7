/*
 * Runs FamilyRepositoryImpl against an in-memory Room database built with the real id, time and
 * lunar components. Each result is checked twice: once through the repository's FamilyResult and
 * once by reading rows back through the DAOs. JUnit makes a new instance for each test method, so
 * every test starts from an empty database, which close() shuts afterwards.
 */
package io.github.ixveren.jiarenxia.data

import android.app.Application
import androidx.room.Room
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorageImpl
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.domain.lunar.IcuLunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.TableLunarCalendar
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

/** 成员的建立、关系、农历生日与删除：人物相关的各项工作都靠这些规则。 */
@RunWith(RobolectricTestRunner::class)
// JiaRenXiaApp (Hilt) is not in the build yet
@Config(application = Application::class)
class FamilyRepositoryImplTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The database is in memory, so nothing outlives close() and no file is left behind between
     * tests.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()

    // 与 di/AppModule 提供的实现相同
    private val repo = FamilyRepositoryImpl_Factory.newInstance(
        db, AvatarStorageImpl(context), UuidIdGenerator(), SystemTimeSource(), TableLunarCalendar(IcuLunarCalendar()),
    )

    @After fun close() = db.close()

    /**
     * Unwraps a Success. On a Failure the cast throws ClassCastException, so any unexpected
     * failure ends the test at that call.
     */
    private fun <T> FamilyResult<T>.value(): T = (this as FamilyResult.Success).value

    @Test
    fun selfRelativesAndRelationshipRules() = runBlocking {
        val self = repo.createSelf(PersonDraft("小明", Gender.MALE)).value()
        // A second createSelf fails with SelfAlreadyExists and does not replace the first self.
        assertEquals(FamilyResult.Failure(FamilyError.SelfAlreadyExists), repo.createSelf(PersonDraft("另一个我", Gender.MALE)))

        // 「父亲」存成一条 父→子 的 PARENT 边
        val father = repo.createRelative(PersonDraft("爸爸", Gender.MALE), self, RelationRole.FATHER).value()
        val rels = db.relationshipDao().getForPerson(self)
        assertEquals(1, rels.size)
        // The edge runs from the new parent to the existing person: source is the father, target
        // is self.
        assertEquals(Triple(father, self, RelationshipType.PARENT), rels[0].let { Triple(it.sourcePersonId, it.targetPersonId, it.type) })

        // 从父亲一侧再说一遍「小明是儿子」：同一对人已有关系
        assertEquals(FamilyResult.Failure(FamilyError.DuplicatePair), repo.addRelationship(father, self, RelationRole.SON))
        // The mother is the second parent, which is still allowed.
        repo.createRelative(PersonDraft("妈妈", Gender.FEMALE), self, RelationRole.MOTHER).value()
        // 第三位父母被拒，新成员那一行也随事务回滚
        val count = db.personDao().count()
        // count was taken before this rejected call. Equality afterwards shows the new person's
        // row was rolled back too, and not only the edge refused.
        assertEquals(FamilyResult.Failure(FamilyError.TooManyParents),
            repo.createRelative(PersonDraft("继父", Gender.MALE), self, RelationRole.FATHER))
        assertEquals(count, db.personDao().count())
    }

    @Test
    fun lunarBirthdayAndItsReminder() = runBlocking {
        val self = repo.createSelf(PersonDraft("小明", Gender.MALE)).value()
        // 1990 年没有闰八月
        val leap = BirthdayValue(PartialDate(1990, 8, 15), CalendarType.LUNAR, leapMonth = true)
        // A leap-month flag for a year that has no such leap month has to fail as InvalidBirthday.
        assertEquals(FamilyResult.Failure(FamilyError.InvalidBirthday), repo.setBirthday(self, CalendarType.LUNAR, leap))

        val value = BirthdayValue(PartialDate(1990, 8, 15), CalendarType.LUNAR)
        assertEquals(FamilyResult.Success(Unit), repo.setBirthday(self, CalendarType.LUNAR, value))
        // The row is looked up by the enum name. The !! turns a missing lunar birthday row into a
        // failure.
        val date = db.importantDateDao().getByPersonAndType(self, ImportantDateType.BIRTHDAY_LUNAR.name)!!
        assertEquals(Triple(8, 15, CalendarType.LUNAR), Triple(date.month, date.day, date.calendarType))
        // 唯一的生日默认开启提醒；关掉后偏好随之更新
        assertTrue(db.reminderPreferenceDao().getForDate(date.id)!!.enabled)
        // The reminder is switched by person and date type, yet it changes the preference attached
        // to that date's id.
        repo.setReminderEnabled(self, false, ImportantDateType.BIRTHDAY_LUNAR).value()
        assertEquals(false, db.reminderPreferenceDao().getForDate(date.id)!!.enabled)
    }

    @Test
    fun deletePersonRefusesSelf() = runBlocking {
        val self = repo.createSelf(PersonDraft("小明", Gender.MALE)).value()
        val sister = repo.createRelative(PersonDraft("姐姐", Gender.FEMALE), self, RelationRole.ELDER_SISTER).value()

        // Self cannot be deleted. Deleting the sister succeeds and also removes the edge that tied
        // her to self.
        assertEquals(FamilyResult.Failure(FamilyError.CannotDeleteSelf), repo.deletePerson(self))
        assertEquals(FamilyResult.Success(Unit), repo.deletePerson(sister))
        assertNull(db.personDao().getById(sister))
        assertTrue(db.relationshipDao().getForPerson(self).isEmpty())
    }
}
