package io.github.ixveren.jiarenxia.ui.person

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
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
            compose.awaitText("儿子 · 王小明")
        }
        val rels = runBlocking { AppHarness.component.familyRepository().observeFamilyGraph().first() }.relationships
        assertTrue(rels.any { it.type == RelationshipType.SPOUSE && setOf(it.sourcePersonId, it.targetPersonId) == setOf(father, mother) })
    }
}
