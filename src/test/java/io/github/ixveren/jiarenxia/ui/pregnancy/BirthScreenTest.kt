/*
 * Drives the birth screen end to end for twins. It seeds a self and a wife, creates a pregnancy
 * for her, opens the birth route with that pregnancy's id, fills in two baby entries, ticks the
 * father option and saves. After the save it reads the family graph and the checklist repository
 * straight from the app database to check what was stored. It then presses the copy and checklist
 * buttons and checks the clipboard text and the checklist that opens.
 */
package io.github.ixveren.jiarenxia.ui.pregnancy

import android.content.ClipboardManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import io.github.ixveren.jiarenxia.core.model.ChecklistKind
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.navigation.Routes
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.clickText
import io.github.ixveren.jiarenxia.ui.AppHarness.value
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 记录出生（BIRTH），从 MainActivity 打开。 */
@RunWith(RobolectricTestRunner::class)
class BirthScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** J25：双胞胎记成两个孩子，都连到妈妈和勾选的爸爸，建好「出生后要办的事」；复制新生儿信息、打开清单。 */
    @Test
    fun twinsLinkBothParentsAndOpenPostnatalChecklist() {
        val self = AppHarness.seedSelf("王小明")
        val wife = AppHarness.seedRelative(self, RelationRole.WIFE, "李芳")
        val today = LocalDate.now()
        // The id that value() unwraps here is passed to the route as pregnancyId, so the screen
        // opens on this pregnancy.
        val preg = runBlocking { pregnancies().create(wife, today.plusDays(7), null, today).value() }
        launchRoute(Routes.BIRTH, "pregnancyId" to preg).use {
            compose.awaitText("宝宝名字（小名也行）")
            compose.onNodeWithText("宝宝名字（小名也行）").performTextInput("大宝")
            compose.clickText("男孩")
            compose.onNodeWithText("再加一个宝宝").performScrollTo().performClick()
            // After a second baby is added there are two name fields, and index 1 is the new one.
            // Scrolling first brings the field into the laid-out part of the form before text is
            // typed.
            compose.onAllNodesWithText("宝宝名字（小名也行）")[1].performScrollTo().performTextInput("二宝")
            // Index 1 is the second baby's option, since each baby entry has its own set of gender
            // choices.
            compose.onAllNodesWithText("女孩")[1].performScrollTo().performClick()
            // This is matched by substring because the label holds more than this phrase. The
            // parent check below expects self as a father only because this option is ticked.
            compose.onNodeWithText("同时记为宝宝的爸爸", substring = true).performScrollTo().performClick()
            compose.onNodeWithText("记下来").performScrollTo().performClick()
            // The test waits for the saved message before reading the database. Reading earlier
            // could see the graph from before the save.
            compose.awaitText("已记下")

            // first() takes one snapshot of the observed graph.
            val graph = runBlocking { AppHarness.component.familyRepository().observeFamilyGraph().first() }
            val babies = graph.persons.filter { it.name == "大宝" || it.name == "二宝" }
            assertEquals(2, babies.size)
            babies.forEach { b ->
                val parents = graph.relationships
                    .filter { it.type == RelationshipType.PARENT && it.targetPersonId == b.id }
                    .map { it.sourcePersonId }
                // A baby's parents are the sources of PARENT edges that point at it. Comparing
                // sets ignores order, so mother and father can come back in either order.
                assertEquals(setOf(wife, self), parents.toSet())
            }
            val postnatal = runBlocking {
                checklists().observeForPregnancy(preg, ChecklistKind.POSTNATAL).first()
            }
            // A null result means no postnatal checklist was created for this pregnancy.
            assertTrue(postnatal != null)

            compose.onNodeWithText("复制新生儿信息").performScrollTo().performClick()
            // The !! operators fail the test if the clipboard holds no clip.
            val clip = AppHarness.app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
            assertTrue(clip.getItemAt(0).text.startsWith("欢迎宝宝来到我们家！大宝于"))
            compose.onNodeWithText("出生后要办的事").performScrollTo().performClick()
            // Waiting for a checklist item's text shows that the postnatal checklist screen has
            // opened.
            compose.awaitText("出生医学证明")
        }
    }
}
