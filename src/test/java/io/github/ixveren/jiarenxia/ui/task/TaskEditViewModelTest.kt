/*
 * Tests TaskEditViewModel against real repositories over an in-memory Room database instead of the
 * app's dependency graph. Each repository and the view model are built through their generated
 * _Factory.newInstance. The view model starts on a new task tied to the self person passed under
 * "personId" in the SavedStateHandle. A save with a bad amount must set the error and store
 * nothing. A save with a valid amount must then store one task carrying the title, the amount in
 * fen and the person.
 */
package io.github.ixveren.jiarenxia.ui.task

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.data.FamilyRepositoryImpl_Factory
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.FamilyTaskRepositoryImpl_Factory
import io.github.ixveren.jiarenxia.data.PersonDraft
import io.github.ixveren.jiarenxia.data.SystemTimeSource
import io.github.ixveren.jiarenxia.data.UuidIdGenerator
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorageImpl
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview_Factory
import io.github.ixveren.jiarenxia.domain.lunar.IcuLunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.TableLunarCalendar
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

/** 新建一件家事：金额写错时不保存；写对后连同金额（分）与关联的人落库。 */
@RunWith(RobolectricTestRunner::class)
// JiaRenXiaApp (Hilt) is not in the build yet
@Config(application = Application::class)
class TaskEditViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each test instance gets its own in-memory database, closed in close(), so no rows carry over
     * between tests.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val repo = FamilyRepositoryImpl_Factory.newInstance(
        db, AvatarStorageImpl(context), UuidIdGenerator(), SystemTimeSource(), TableLunarCalendar(IcuLunarCalendar()),
    )
    private val tasks = FamilyTaskRepositoryImpl_Factory.newInstance(db, UuidIdGenerator(), SystemTimeSource())

    /**
     * Set in init so the unconfined main dispatcher is in place before the view model is created;
     * viewModelScope work then runs at once on the calling thread. close() restores the main
     * dispatcher.
     */
    init { Dispatchers.setMain(Dispatchers.Unconfined) }

    @After fun close() {
        db.close()
        Dispatchers.resetMain()
    }

    @Test
    fun badAmountIsRefusedThenTaskIsSaved() = runBlocking {
        // If createSelf does not return Success, the cast throws and the test fails at this point.
        val self = (repo.createSelf(PersonDraft("小明", Gender.MALE)) as FamilyResult.Success).value
        val vm = TaskEditViewModel_Factory.newInstance(
            SavedStateHandle(mapOf("personId" to self)), tasks, repo,
            ObserveFamilyOverview_Factory.newInstance(repo, KinshipEngine()),
        )
        // Editing waits until the family list has been loaded into the UI state, for up to 5
        // seconds.
        withTimeout(5_000) { vm.ui.first { it.persons.isNotEmpty() } }
        vm.setTitle("交医保")

        vm.setAmount("1.234")
        vm.save()
        // Read straight after save without waiting; with the unconfined dispatcher the refusal is
        // expected to show at once.
        assertEquals("金额不正确", vm.ui.value.error)
        // The refused save must not have written any task row.
        assertEquals(0, tasks.getTasks().size)

        vm.setAmount("380.5")
        vm.save()
        // Waits for saved to be set and saving to be cleared, so the row is in place before it is
        // queried.
        withTimeout(5_000) { vm.ui.first { it.saved && !it.saving } }
        val saved = tasks.getTasks().single()
        // 380.5 × 100 = 38050 fen; the task must be linked to the person from the
        // SavedStateHandle.
        assertEquals(Triple("交医保", 38050L, self), Triple(saved.title, saved.amountFen, saved.personId))
    }
}
