/*
 * Tests ReminderViewModel without the app's dependency graph. The class builds an in-memory Room
 * database and the family and task repositories over it, then passes them with the other
 * dependencies to the generated factory. Main is replaced by Unconfined so that coroutines started
 * on Main run in place. The test waits on the ui flow for a state holding both the seeded birthday
 * and the overdue task, then checks the timeline lists.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.PersonBirthdays
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.TaskKind
import io.github.ixveren.jiarenxia.core.model.TaskRepeat
import io.github.ixveren.jiarenxia.data.AppEvents_Factory
import io.github.ixveren.jiarenxia.data.CallQuestionRepositoryImpl_Factory
import io.github.ixveren.jiarenxia.data.ContactRepositoryImpl_Factory
import io.github.ixveren.jiarenxia.data.FamilyRepositoryImpl_Factory
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.FamilyTaskRepositoryImpl_Factory
import io.github.ixveren.jiarenxia.data.HomeVisitRepositoryImpl_Factory
import io.github.ixveren.jiarenxia.data.PersonDraft
import io.github.ixveren.jiarenxia.data.SystemTimeSource
import io.github.ixveren.jiarenxia.data.TaskDraft
import io.github.ixveren.jiarenxia.data.UuidIdGenerator
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorageImpl
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.settings.SettingsRepositoryImpl
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview_Factory
import io.github.ixveren.jiarenxia.domain.lunar.IcuLunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.TableLunarCalendar
import java.io.File
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** 提醒页时间线：明天过生日的人排进「即将到来」，逾期的家事排进「今天要办」。 */
@RunWith(RobolectricTestRunner::class)
// JiaRenXiaApp (Hilt) is not in the build yet
@Config(application = Application::class)
class ReminderViewModelTest {

    /**
     * JUnit creates a new instance for each test, so every test gets fresh fields, including its
     * own database.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val ids = UuidIdGenerator()
    private val clock = SystemTimeSource()
    /**
     * Lunar dates come from a table-based calendar that wraps an ICU one. The repository and the
     * ViewModel share this instance.
     */
    private val lunar = TableLunarCalendar(IcuLunarCalendar())
    private val repo = FamilyRepositoryImpl_Factory.newInstance(db, AvatarStorageImpl(context), ids, clock, lunar)
    private val tasks = FamilyTaskRepositoryImpl_Factory.newInstance(db, ids, clock)

    /**
     * This is set in init, before any ViewModel exists, so viewModelScope work on Main runs
     * immediately on the calling thread. resetMain in close undoes it.
     */
    init { Dispatchers.setMain(Dispatchers.Unconfined) }

    @After fun close() {
        // The database is closed first, and Main is restored after it.
        db.close()
        Dispatchers.resetMain()
    }

    @Test
    fun birthdayTomorrowAndOverdueTaskOnTheTimeline() = runBlocking {
        val today = LocalDate.now()
        val tomorrow = today.plusDays(1)
        // A result that is not Success fails here with a ClassCastException.
        val self = (repo.createSelf(PersonDraft("小明", Gender.MALE)) as FamilyResult.Success).value
        val mom = PersonDraft(
            "王芳", Gender.FEMALE,
            birthdays = PersonBirthdays(solar = BirthdayValue(PartialDate(1960, tomorrow.monthValue, tomorrow.dayOfMonth))),
        )
        val momId = (repo.createRelative(mom, self, RelationRole.MOTHER) as FamilyResult.Success).value
        // Anchored three days ago and not repeating, this task is overdue. It should show up among
        // today's tasks with daysUntil equal to -3.
        tasks.save(TaskDraft(personId = momId, kind = TaskKind.MEDICAL_INSURANCE, title = "交医保", anchorDate = today.minusDays(3), repeat = TaskRepeat.NONE))

        // The settings store writes to a file with a random UUID name, so separate tests do not
        // open the same DataStore file. DataStore rejects two active instances on one file.
        val vm = ReminderViewModel_Factory.newInstance(
            repo, tasks,
            SettingsRepositoryImpl(PreferenceDataStoreFactory.create { File(context.filesDir, "${UUID.randomUUID()}.preferences_pb") }),
            ObserveFamilyOverview_Factory.newInstance(repo, KinshipEngine()), lunar, AppEvents_Factory.newInstance(),
            ContactRepositoryImpl_Factory.newInstance(db, ids, clock),
            HomeVisitRepositoryImpl_Factory.newInstance(db, ids, clock),
            CallQuestionRepositoryImpl_Factory.newInstance(db, ids, clock),
        )
        // Earlier emissions can have empty lists while the data loads, and first with a predicate
        // skips them. The 5 s timeout ends the test if the state never arrives.
        val st = withTimeout(5_000) { vm.ui.first { it.upcoming.isNotEmpty() && it.tasksToday.isNotEmpty() } }

        val row = st.upcoming.single()
        // The row title is the mother's relation label as seen from self, not her name.
        assertEquals(listOf(momId, "母亲"), listOf(row.person.id, row.title))
        // On any run date, tomorrow is one day ahead. So daysUntil is 1 and the next solar
        // birthday is tomorrow's date, even though the birth year is 1960.
        assertEquals(1 to tomorrow, row.daysUntil to row.nextSolar)
        // No one has a birthday today, so the today list stays empty.
        assertEquals(emptyList<Any>(), st.today)
        val task = st.tasksToday.single()
        assertEquals(Triple("交医保", -3, "母亲"), Triple(task.task.title, task.daysUntil, task.personLabel))
        // The only task is overdue, so nothing falls in the next 30 days.
        assertEquals(emptyList<Any>(), st.tasksNext30)
    }
}
