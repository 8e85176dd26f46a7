/*
 * Checks through the real UI that adding a grandparent while a father exists attaches the new
 * person to that father. The test seeds self and father, opens the add-family flow, picks the
 * father role, types a name and saves. It then reads the family graph from the repository and
 * requires the only relationship touching the new person to be a PARENT edge whose target is the
 * father.
 */
package io.github.ixveren.jiarenxia.ui.addfamily

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.clickText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddFamilyScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** J4：有了父亲后「爷爷奶奶」入口以父亲为锚点，选「父亲」存下的是父亲的父亲。 */
    @Test
    fun grandparentEntryAnchorsOnFather() {
        val self = AppHarness.seedSelf("王小明")
        val father = AppHarness.seedRelative(self, RelationRole.FATHER, "王大明")
        AppHarness.launch().use {
            compose.clickText("添加家人")
            compose.clickText("爷爷奶奶")
            // The editor appears asynchronously after the entry is chosen, so the test waits for
            // the edit_name field before interacting.
            compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasTestTag("edit_name")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("父亲").performClick()
            compose.onNodeWithTag("edit_name").performTextInput("王老爷")
            // performScrollTo brings the save button into view first in case the form extends
            // below the screen.
            compose.onNodeWithText("保存").performScrollTo().performClick()
            // Waiting for "姥爷姥姥" gives the save time to finish before the scenario closes and the
            // graph is read.
            compose.awaitText("姥爷姥姥")
        }
        val graph = runBlocking { AppHarness.component.familyRepository().observeFamilyGraph().first() }
        val grandpa = graph.persons.single { it.name == "王老爷" }
        // Both directions are filtered so that any extra edge, for example one to self, would make
        // the list longer and fail the equality.
        assertEquals(
            listOf(RelationshipType.PARENT to father),
            graph.relationships.filter { it.sourcePersonId == grandpa.id || it.targetPersonId == grandpa.id }.map { it.type to it.targetPersonId },
        )
    }
}
