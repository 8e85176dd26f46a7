/*
 * Drives the task edit screen end to end through MainActivity. It seeds a self person and a
 * one-off task straight into the repository, then opens the activity with that task's id. Through
 * the Compose UI it changes the date, adds a reminder offset and types an amount. The first save
 * uses three decimals and must leave the lasting error snackbar. The corrected amount is then
 * saved, and the test polls the repository before reading the stored task back.
 */
package io.github.ixveren.jiarenxia.ui.task

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import io.github.ixveren.jiarenxia.MainActivity
import io.github.ixveren.jiarenxia.core.model.TaskKind
import io.github.ixveren.jiarenxia.core.model.TaskRepeat
import io.github.ixveren.jiarenxia.data.TaskDraft
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.clickAwaitingLastingSnack
import io.github.ixveren.jiarenxia.ui.AppHarness.value
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 家事编辑（TASK_EDIT），由 MainActivity 的 taskId extra 打开（通知点进来的路）。 */
@RunWith(RobolectricTestRunner::class)
class TaskEditScreenTest {
    /**
     * An empty rule launches nothing itself; the activity is started by AppHarness.launch, and the
     * rule drives whatever Compose content it shows.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /** J31：改日期、填金额、加一个提前 3 天，保存后都落库；金额多一位小数时「金额不正确」的提示停留。 */
    @Test
    fun editedDateAmountAndOffsetAreStored() {
        AppHarness.seedSelf()
        val tasks = AppHarness.component.taskRepository()
        val today = LocalDate.now()
        // The task is created without an amount, so amountFen stays null until the screen saves
        // one; the poll below relies on this.
        val id = runBlocking {
            tasks.save(TaskDraft(kind = TaskKind.CUSTOM, title = "交医保", anchorDate = today, repeat = TaskRepeat.NONE)).value()
        }
        AppHarness.launch(MainActivity.EXTRA_TASK_ID to id).use {
            compose.awaitText("编辑事项")
            // The field is looked up by its text, so the test waits until the loaded task shows
            // today's ISO date before replacing it.
            compose.awaitText(today.toString())
            compose.onNodeWithText(today.toString()).performTextReplacement(today.plusDays(20).toString())
            compose.onNodeWithText("提前 3 天").performScrollTo().performClick()
            // Three decimals cannot be expressed in whole fen, so the first save must be refused.
            compose.onNodeWithText("金额（元）").performScrollTo().performTextInput("380.555")
            compose.onNodeWithText("保存").performScrollTo()
            compose.clickAwaitingLastingSnack("保存", "金额不正确")
            // The field is found by its current text, which must still be the rejected value.
            compose.onNodeWithText("380.555").performTextReplacement("380.5")
            compose.onNodeWithText("保存").performScrollTo().performClick()
            // Saving is asynchronous, so the test polls for up to 5 seconds until a non-null
            // amountFen shows the second save was stored.
            compose.waitUntil(5_000) { runBlocking { tasks.getTask(id) }!!.amountFen != null }
            val task = runBlocking { tasks.getTask(id) }!!
            // 380.5 yuan × 100 = 38050 fen; offsets must hold 0 next to the added 3.
            assertEquals(Triple(today.plusDays(20), 38050L, setOf(0, 3)), Triple(task.anchorDate, task.amountFen, task.offsets))
        }
    }
}
