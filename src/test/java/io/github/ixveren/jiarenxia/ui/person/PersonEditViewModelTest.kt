/*
 * Tests PersonEditViewModel directly against an in-memory Room database and a real family
 * repository, with no UI. The view model is built with a saved-state anchor and a single role,
 * then initialised in NEW mode. It is saved first without a name and again with one, and its state
 * is read from the ui flow. Setting the main dispatcher to Unconfined makes work on it start at
 * once, so the checks right after the first save see its result without waiting.
 */
package io.github.ixveren.jiarenxia.ui.person

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.data.FamilyRepositoryImpl_Factory
import io.github.ixveren.jiarenxia.data.FamilyResult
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

/** 新建亲人：没填姓名不保存并聚焦到姓名；填上后连同关系落库。 */
@RunWith(RobolectricTestRunner::class)
// JiaRenXiaApp (Hilt) is not in the build yet
@Config(application = Application::class)
class PersonEditViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each test instance gets a fresh in-memory database, closed in close().
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val lunar = TableLunarCalendar(IcuLunarCalendar())
    private val repo = FamilyRepositoryImpl_Factory.newInstance(
        db, AvatarStorageImpl(context), UuidIdGenerator(), SystemTimeSource(), lunar,
    )

    /**
     * Set in init so it is in place before any view model is built; resetMain in close() undoes
     * it.
     */
    init { Dispatchers.setMain(Dispatchers.Unconfined) }

    @After fun close() {
        db.close()
        Dispatchers.resetMain()
    }

    @Test
    fun missingNameIsRefusedThenRelativeIsSaved() = runBlocking {
        // The cast fails the test if creating the self record does not succeed.
        val self = (repo.createSelf(PersonDraft("小明", Gender.MALE)) as FamilyResult.Success).value
        val vm = PersonEditViewModel_Factory.newInstance(
            SavedStateHandle(mapOf("anchorId" to self, "roles" to "FATHER")), repo,
            ObserveFamilyOverview_Factory.newInstance(repo, KinshipEngine()), lunar,
        )
        vm.init(PersonEditMode.NEW)
        // 唯一称谓「父亲」预填了性别
        val ready = withTimeout(5_000) { vm.ui.first { it.loaded && it.gender != null } }
        assertEquals(Gender.MALE, ready.gender)

        vm.save()
        assertEquals(setOf(PersonEditField.NAME), vm.ui.value.fieldErrors)
        assertEquals(EditFocusTarget.NAME, vm.ui.value.focusTarget)
        assertEquals(false, vm.ui.value.saving)
        // Only the self record exists, so the refused save wrote nothing.
        assertEquals(1, db.personDao().count())

        vm.onName("爸爸")
        vm.save()
        // Waits for either completion or an error, then requires that no error was set.
        assertEquals(null, withTimeout(5_000) { vm.ui.first { it.done || it.error != null } }.error)
        val father = db.personDao().getAll().single { !it.isSelf }
        assertEquals("爸爸", father.name)
        val rel = db.relationshipDao().getForPerson(self).single()
        // The stored row runs from father as source to self as target, with type PARENT.
        assertEquals(Triple(father.id, self, RelationshipType.PARENT), Triple(rel.sourcePersonId, rel.targetPersonId, rel.type))
    }
}
