/*
 * Drives pregnancy creation and birth recording through real repositories on one in-memory
 * database. The family repository creates the people, the pregnancy repository is built on top of
 * that same family repository, and the checklist repository reads what recordBirth produced. All
 * three share one database, id generator and clock, so rows written by one are visible to the
 * others. Dates are relative to LocalDate.now(), so the test does not depend on any fixed day.
 */
package io.github.ixveren.jiarenxia.data

import android.app.Application
import androidx.room.Room
import io.github.ixveren.jiarenxia.core.model.ChecklistKind
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.PregnancyStatus
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorageImpl
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.domain.checklist.ChecklistTemplates
import io.github.ixveren.jiarenxia.domain.lunar.IcuLunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.TableLunarCalendar
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** 孕期与出生：只给在世女性建一段进行中的孕期；记录出生后宝宝连上父母、孕期结束、出生后清单按人计进度。 */
@RunWith(RobolectricTestRunner::class)
// JiaRenXiaApp (Hilt) is not in the build yet
@Config(application = Application::class)
class PregnancyRepositoryImplTest {

    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val ids = UuidIdGenerator()
    private val clock = SystemTimeSource()
    private val family = FamilyRepositoryImpl_Factory.newInstance(
        db, AvatarStorageImpl(context), ids, clock, TableLunarCalendar(IcuLunarCalendar()),
    )
    /**
     * The pregnancy repository takes the family repository as a dependency, so a recorded birth
     * can create people and relationships through it.
     */
    private val pregnancies = PregnancyRepositoryImpl_Factory.newInstance(db, ids, clock, family)
    private val checklists = ChecklistRepositoryImpl_Factory.newInstance(db, ids, clock)

    @After fun close() = db.close()

    private fun <T> FamilyResult<T>.value(): T = (this as FamilyResult.Success).value

    @Test
    fun pregnancyRulesAndRecordedBirth() = runBlocking {
        val today = LocalDate.now()
        val self = family.createSelf(PersonDraft("小明", Gender.MALE)).value()
        val wife = family.createRelative(PersonDraft("小红", Gender.FEMALE), self, RelationRole.WIFE).value()

        // The male self is rejected as ineligible. The same arguments succeed for the wife on the
        // next line, so only the person differs.
        assertEquals(FamilyResult.Failure(FamilyError.PregnancyPersonIneligible), pregnancies.create(self, today.plusDays(60), null, today))
        val id = pregnancies.create(wife, today.plusDays(60), null, today).value()
        // A second active pregnancy for the same person is refused, even with a different due
        // date.
        assertEquals(FamilyResult.Failure(FamilyError.PregnancyAlreadyActive), pregnancies.create(wife, today.plusDays(90), null, today))

        // Self is passed as the other parent, and the baby is born today.
        val birth = pregnancies.recordBirth(id, listOf(BirthBaby.New("小宝", Gender.MALE, today)), self, false, today).value()
        val baby = birth.babyIds.single()
        // Both the mother and the parent passed to recordBirth become parent records of the baby,
        // as PARENT sources pointing at it.
        assertEquals(setOf(wife, self), db.relationshipDao().getParentRecords(baby).map { it.sourcePersonId }.toSet())
        val preg = pregnancies.get(id)!!
        // The pregnancy is now BORN, ended today, and lists the new baby.
        assertEquals(Triple(PregnancyStatus.BORN, today, listOf(baby)), Triple(preg.status, preg.endedOn, preg.babyIds))

        // 宝宝一组、妈妈一组，各自计进度；没有条目的人没有进度
        val total = ChecklistTemplates.POSTNATAL_BABY_ITEMS.size
        // The baby's postnatal checklist starts at 0 done out of the baby template size, and its
        // id is the checklistId returned by recordBirth.
        assertEquals(ItemsProgress(birth.checklistId, 0, total), checklists.observeItemsProgressForPerson(baby, ChecklistKind.POSTNATAL).first())
        assertEquals(ChecklistTemplates.POSTNATAL_MOM_ITEMS.size, checklists.observeItemsProgressForPerson(wife, ChecklistKind.POSTNATAL).first()!!.totalCount)
        // Self received no postnatal items, so the progress is null, not zero of zero.
        assertNull(checklists.observeItemsProgressForPerson(self, ChecklistKind.POSTNATAL).first())
    }
}
