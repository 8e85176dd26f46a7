/*
 * Tests AddFamilyViewModel's quick-add entries directly, without Hilt, using the generated
 * factories to wire FamilyRepositoryImpl over an in-memory Room database. Each view model is built
 * from an ObserveFamilyOverview. entries waits for the first uiState that is not loading and
 * indexes its entries by label. The single test compares those entries before and after a father
 * is created. Before, the father entry is anchored on self and the grandparent entry is disabled
 * with a hint to add a father; afterwards the father entry is gone and the grandparent entry is
 * anchored on the father with both roles.
 */
package io.github.ixveren.jiarenxia.ui.addfamily

import android.app.Application
import androidx.room.Room
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.RelationRole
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
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** 快捷添加：缺父亲时「父亲」挂在本人下、「爷爷奶奶」先提示添加父亲；有了父亲后改挂在父亲下。 */
@RunWith(RobolectricTestRunner::class)
// JiaRenXiaApp (Hilt) is not in the build yet
@Config(application = Application::class)
class AddFamilyViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * In-memory, so every test instance starts with an empty database; it is closed in close().
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    /**
     * newInstance on the generated factory builds the repository by hand, bypassing Hilt
     * injection.
     */
    private val repo = FamilyRepositoryImpl_Factory.newInstance(
        db, AvatarStorageImpl(context), UuidIdGenerator(), SystemTimeSource(), TableLunarCalendar(IcuLunarCalendar()),
    )

    /**
     * Setting Main to Unconfined makes view-model coroutines run inline on the calling thread. It
     * has to happen before any view model is built, and close() resets it.
     */
    init { Dispatchers.setMain(Dispatchers.Unconfined) }

    @After fun close() {
        db.close()
        Dispatchers.resetMain()
    }

    private fun entries(vm: AddFamilyViewModel) = runBlocking {
        // The 5 s timeout makes a view model stuck in loading fail the test instead of hanging it.
        // associateBy keeps only the last entry for each label, so duplicate labels would hide
        // earlier entries.
        withTimeout(5_000) { vm.uiState.first { !it.loading } }.entries.associateBy { it.label }
    }

    @Test
    fun grandparentEntryWaitsForFather() = runBlocking {
        val self = (repo.createSelf(PersonDraft("小明", Gender.MALE)) as FamilyResult.Success).value
        val overview = ObserveFamilyOverview_Factory.newInstance(repo, KinshipEngine())

        val before = entries(AddFamilyViewModel_Factory.newInstance(overview))
        // The father entry is checked as a pair of anchor id and role names: anchored on self,
        // offering only FATHER.
        assertEquals(self to listOf("FATHER"), before.getValue("父亲").let { it.resolvedAnchorId to it.roleNames })
        val grand = before.getValue("爷爷奶奶")
        // Without a father the grandparent entry is disabled. Its hint points the user at adding a
        // FATHER under self, which the triple below checks as message, roles and anchor id
        // together.
        assertFalse(grand.enabled)
        assertEquals(Triple("请先添加父亲", listOf(RelationRole.FATHER), self),
            Triple(grand.missingHintMessage, grand.missingHintRoles, grand.missingHintAnchorId))

        val father = (repo.createRelative(PersonDraft("爸爸", Gender.MALE), self, RelationRole.FATHER) as FamilyResult.Success).value
        // A new view model is built after the data change, so the result reflects what it loads at
        // start and does not depend on an existing instance updating.
        val after = entries(AddFamilyViewModel_Factory.newInstance(overview))
        assertFalse("父亲" in after)
        // With a father present, the grandparent entry anchors on the father's id and offers both
        // FATHER and MOTHER.
        assertEquals(father to listOf("FATHER", "MOTHER"), after.getValue("爷爷奶奶").let { it.resolvedAnchorId to it.roleNames })
    }
}
