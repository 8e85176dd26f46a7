/*
 * UI tests for the medication editor opened through its route. The first test fills in a new
 * long-term medication with two times, saves it, and requires a confirmation step before the
 * record is stored. The second test opens an existing medication by medId and toggles it stopped
 * and resumed. After each step it checks both the new label on screen and the stoppedEpochDay
 * value in the repository.
 */
package io.github.ixveren.jiarenxia.ui.med

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import io.github.ixveren.jiarenxia.core.model.MedUsage
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.MedicationDraft
import io.github.ixveren.jiarenxia.navigation.Routes
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.clickText
import io.github.ixveren.jiarenxia.ui.pregnancy.launchRoute
import io.github.ixveren.jiarenxia.ui.pregnancy.medications
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 用药编辑（MED_EDIT），从 MainActivity 打开。 */
@RunWith(RobolectricTestRunner::class)
class MedEditScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** J27：新记一种长期吃的药，08:00 与 20:00 两个时间；改长期要先确认，确认后两个时间都落库。 */
    @Test
    fun longTermMedWithTwoTimesIsStoredAfterConfirm() {
        val self = AppHarness.seedSelf()
        launchRoute(Routes.MED_EDIT, "personId" to self).use {
            compose.awaitText("药名")
            // The name field is located by its label text.
            compose.onNodeWithText("药名").performTextInput("氨氯地平")
            compose.clickText("长期吃")
            // The same time input is reused: each value is typed into it and then committed with
            // "添加时间".
            listOf("08:00", "20:00").forEach { t ->
                compose.onNodeWithText("时间 HH:mm").performScrollTo().performTextInput(t)
                compose.onNodeWithText("添加时间").performScrollTo().performClick()
            }
            compose.onNodeWithText("保存").performScrollTo().performClick()
            // Saving a long-term medication first opens a confirmation; nothing is stored until
            // "确认长期吃" is clicked.
            compose.clickText("确认长期吃")
            // Waits on the repository because the save completes asynchronously after the
            // confirmation.
            compose.waitUntil(5_000) { runBlocking { medications().getAll() }.isNotEmpty() }
            val med = runBlocking { medications().getAll() }.single()
            // Typed times are stored as minutes after midnight: "08:00" becomes 480 and "20:00"
            // becomes 1200.
            assertEquals(Triple("氨氯地平", MedUsage.LONG_TERM, listOf(480, 1200)), Triple(med.name, med.usage, med.times))
        }
    }

    /** J27：已有的药点「停用」、再点「恢复在吃」，页面当即换成新状态，两次都落库。 */
    @Test
    fun stopThenResumeShowsAtOnceAndIsStored() {
        val self = AppHarness.seedSelf()
        val id = runBlocking {
            // Positional form of the same draft shape: long-term, starting today, with one time at
            // 480 (08:00).
            medications().save(MedicationDraft(null, self, "阿司匹林", null, null, null, MedUsage.LONG_TERM, null,
                LocalDate.now().toEpochDay(), null, null, null, listOf(480))).let { (it as FamilyResult.Success).value }
        }
        // Passing medId opens the existing record instead of a blank form.
        launchRoute(Routes.MED_EDIT, "medId" to id, "personId" to self).use {
            compose.clickText("停用")
            compose.awaitText("记录已停用")
            // Stopping sets stoppedEpochDay to today's epoch day.
            assertEquals(LocalDate.now().toEpochDay(), runBlocking { medications().get(id) }?.stoppedEpochDay)
            compose.clickText("恢复在吃")
            // The "停用" button coming back shows the page switched to the active state right away.
            compose.awaitText("停用")
            // Resuming clears stoppedEpochDay back to null.
            assertEquals(null, runBlocking { medications().get(id) }?.stoppedEpochDay)
        }
    }
}
