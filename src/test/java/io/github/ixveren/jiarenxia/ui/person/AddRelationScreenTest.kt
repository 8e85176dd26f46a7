/*
 * Tests linking two people who already exist through the relation picker. Each run starts from the
 * family tab or a person's page via AppHarness. Once the app is closed, the stored relationships
 * are read back from the family repository, so the stored rows are checked and not only the
 * screen.
 */
package io.github.ixveren.jiarenxia.ui.person

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.value
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddRelationScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** J11：在父亲页关联母亲为「妻子」，存下两人的夫妻关系。 */
    @Test
    fun linksTwoExistingPeople() {
        val self = AppHarness.seedSelf("王小明")
        val father = AppHarness.seedRelative(self, RelationRole.FATHER, "王大明")
        val mother = AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅")
        AppHarness.launch().use {
            compose.tap("父亲 · 王大明")
            compose.tap("关联")
            compose.tap("张梅")
            compose.tap("妻子")
            compose.tap("保存关系")
            compose.waitForIdle()
            compose.awaitText("儿子 · 王小明")
        }
        val rels = runBlocking { AppHarness.component.familyRepository().observeFamilyGraph().first() }.relationships
        // Compares the two ends as a set, so a spouse row passes whichever of the pair is its
        // source.
        assertTrue(rels.any { it.type == RelationshipType.SPOUSE && setOf(it.sourcePersonId, it.targetPersonId) == setOf(father, mother) })
    }

    /** 关联妹妹为「同父」亲姐妹，勾上唯一的父亲候选，存下父亲与妹妹的亲子关系。 */
    @Test
    fun linksTheOnlyFatherCandidateToANewSibling() {
        val self = AppHarness.seedSelf("王小明")
        val sister = AppHarness.seedRelative(self, RelationRole.YOUNGER_SISTER, "王小红")
        val repo = AppHarness.component.familyRepository()
        // Seeding the sister creates exactly one relationship, which single() requires. Removing
        // it leaves her unlinked, and the father is seeded afterwards, so he is not yet her
        // parent.
        runBlocking { repo.removeRelationship(repo.observeFamilyGraph().first().relationships.single().id).value() }
        val father = AppHarness.seedRelative(self, RelationRole.FATHER, "王大明")
        // The personId argument opens the app on that person's page, so the first tap is already
        // the link action.
        AppHarness.launch("personId" to self).use {
            compose.tap("关联")
            compose.tap("王小红")
            compose.tap("妹妹")
            compose.tap("亲兄弟姐妹")
            compose.tap("同父")
            // Scrolls the list until the save button is composed, so the single toggleable node,
            // the only father candidate, can be found.
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("保存关系"))
            compose.onNode(isToggleable()).performClick()
            compose.tap("保存关系")
            compose.awaitText("妹妹 · 王小红")
        }
        val rels = runBlocking { repo.observeFamilyGraph().first() }.relationships
        // The PARENT row must run from father to sister, not the reverse.
        assertTrue(rels.any { it.type == RelationshipType.PARENT && it.sourcePersonId == father && it.targetPersonId == sister })
    }
}
