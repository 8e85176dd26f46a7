package io.github.ixveren.jiarenxia.ui.med

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import io.github.ixveren.jiarenxia.core.model.MedUsage
import io.github.ixveren.jiarenxia.navigation.Routes
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.clickText
import io.github.ixveren.jiarenxia.ui.pregnancy.launchRoute
import io.github.ixveren.jiarenxia.ui.pregnancy.medications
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
            compose.onNodeWithText("药名").performTextInput("氨氯地平")
            compose.clickText("长期吃")
            listOf("08:00", "20:00").forEach { t ->
                compose.onNodeWithText("时间 HH:mm").performScrollTo().performTextInput(t)
                compose.onNodeWithText("添加时间").performScrollTo().performClick()
            }
            compose.onNodeWithText("保存").performScrollTo().performClick()
            compose.clickText("确认长期吃")
            compose.waitUntil(5_000) { runBlocking { medications().getAll() }.isNotEmpty() }
            val med = runBlocking { medications().getAll() }.single()
            assertEquals(Triple("氨氯地平", MedUsage.LONG_TERM, listOf(480, 1200)), Triple(med.name, med.usage, med.times))
        }
    }
}
