/*
 * UI tests for the checklist screen, built on AppHarness and on helpers from the pregnancy and
 * person test packages (pregnancies, checklists, launchRoute, tap). The first test creates a
 * pregnancy for the wife and a BIRTH_BAG checklist from its template, opens the checklist route
 * directly, and polls the repository to confirm that checking an item and adding one both reach
 * the database. The second test enters through the wife's person page, deletes one item, then
 * deletes the whole checklist, and checks where the app ends up each time.
 */
package io.github.ixveren.jiarenxia.ui.checklist

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import io.github.ixveren.jiarenxia.core.model.ChecklistKind
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.navigation.Routes
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitGone
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.clickAwaitingLastingSnack
import io.github.ixveren.jiarenxia.ui.AppHarness.clickText
import io.github.ixveren.jiarenxia.ui.AppHarness.value
import io.github.ixveren.jiarenxia.ui.person.tap
import io.github.ixveren.jiarenxia.ui.pregnancy.checklists
import io.github.ixveren.jiarenxia.ui.pregnancy.launchRoute
import io.github.ixveren.jiarenxia.ui.pregnancy.pregnancies
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 待产包清单（CHECKLIST），从 MainActivity 打开。 */
@RunWith(RobolectricTestRunner::class)
class ChecklistScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** J24：勾上一项、在「证件资料」里加一项，都落库。 */
    @Test
    fun checkAndAddItemAreStored() {
        val self = AppHarness.seedSelf()
        val wife = AppHarness.seedRelative(self, RelationRole.WIFE, "李芳")
        // All dates derive from LocalDate.now(), so the seeded pregnancy is current whenever the
        // test runs.
        val today = LocalDate.now()
        val id = runBlocking {
            val preg = pregnancies().create(wife, today.plusDays(30), null, today).value()
            checklists().createFromTemplate(ChecklistKind.BIRTH_BAG, preg).value()
        }
        // Reads the checklist again on every call. `!!` fails the test if the checklist cannot be
        // found.
        fun items() = runBlocking { checklists().get(id)!!.items }
        launchRoute(Routes.CHECKLIST, "checklistId" to id).use {
            compose.clickText("医保卡")
            // The toggle is written asynchronously, so the test polls the stored item instead of
            // trusting the checkbox state.
            compose.waitUntil(5_000) { items().single { it.title == "医保卡" }.checked }

            // Takes the first "添加" button; the assertion below expects the new item to land in
            // "证件资料".
            compose.onAllNodesWithText("添加")[0].performClick()
            // The dialog's input is picked by its set-text action, which is expected to match
            // exactly one node.
            compose.onNode(hasSetTextAction()).performTextInput("产检卡")
            compose.clickText("确定")
            compose.waitUntil(5_000) { items().any { it.title == "产检卡" && it.groupName == "证件资料" } }
        }
    }

    /** 从孕妈页打开待产包：删掉一项时提示「已删除」并停留，删掉整份清单后回到孕妈页。 */
    @Test
    fun deletingAnItemShowsANoticeAndDeletingTheChecklistLeavesIt() {
        val self = AppHarness.seedSelf()
        val wife = AppHarness.seedRelative(self, RelationRole.WIFE, "李芳")
        val today = LocalDate.now()
        runBlocking { pregnancies().create(wife, today.plusDays(30), null, today).value() }
        // Launching with a personId extra starts on that person's page, where the checklist is
        // reached from.
        AppHarness.launch("personId" to wife).use {
            compose.tap("待产包")
            compose.awaitText("删除清单")
            // Deleting one item must show a notice that lasts at least a second while the page
            // stays open. The helper then waits for the notice to go so it does not cover the
            // bottom button.
            compose.clickAwaitingLastingSnack("删除", "已删除「")
            compose.clickText("删除清单")
            // Limits the match to the "删除" inside the dialog, because the page itself also shows
            // "删除" buttons for its items.
            compose.onNode(hasText("删除") and hasAnyAncestor(isDialog())).performClick()
            // "记录出生" appearing and "删除清单" vanishing together show that the app left the checklist
            // and returned to the pregnancy page.
            compose.awaitText("记录出生")
            compose.awaitGone("删除清单")
        }
    }
}
