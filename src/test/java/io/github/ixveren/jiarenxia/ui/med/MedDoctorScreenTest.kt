/*
 * Checks the doctor-facing medication list opened directly through its route. One long-term
 * medication with two times is saved, and a second one is saved and then marked stopped. The
 * screen must show the active one with both times and a count of one, and must not list the
 * stopped one.
 */
package io.github.ixveren.jiarenxia.ui.med

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import io.github.ixveren.jiarenxia.core.model.MedUsage
import io.github.ixveren.jiarenxia.data.MedicationDraft
import io.github.ixveren.jiarenxia.navigation.Routes
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.value
import io.github.ixveren.jiarenxia.ui.pregnancy.launchRoute
import io.github.ixveren.jiarenxia.ui.pregnancy.medications
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 给郎中看（MED_DOCTOR），从 MainActivity 打开。 */
@RunWith(RobolectricTestRunner::class)
class MedDoctorScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Fixes everything except person, name and times: long-term use starting today, with every
     * optional field null.
     */
    private fun draft(person: String, name: String, times: List<Int>) = MedicationDraft(
        id = null, personId = person, name = name, dose = null, spec = null, meal = null, usage = MedUsage.LONG_TERM,
        courseDays = null, startEpochDay = LocalDate.now().toEpochDay(), purpose = null, note = null,
        refillEpochDay = null, times = times,
    )

    /** J28：在吃的药连同两个服药时间列出；已停用的不列。 */
    @Test
    fun listsActiveMedsWithTimesButNotStopped() {
        val self = AppHarness.seedSelf("王小明")
        runBlocking {
            // Times are minutes after midnight: 480 is 08:00 and 1200 is 20:00, matching the text
            // awaited below.
            medications().save(draft(self, "氨氯地平", listOf(480, 1200))).value()
            val stopped = medications().save(draft(self, "二甲双胍", emptyList())).value()
            // Stopped as of today, so the medication already counts as stopped when the screen
            // loads.
            medications().markStopped(stopped, LocalDate.now()).value()
        }
        launchRoute(Routes.MED_DOCTOR, "personId" to self).use {
            compose.awaitText("氨氯地平")
            compose.awaitText("08:00、20:00", substring = true)
            // The "（1）" count confirms that the stopped medication is left out of the total as
            // well as the list.
            compose.awaitText("正在吃的药（1）")
            // Checked only after the active list has rendered, so an absent node means the
            // medication was excluded rather than not yet loaded.
            assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasText("二甲双胍")).fetchSemanticsNodes().isEmpty())
        }
    }
}
