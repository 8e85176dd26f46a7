package io.github.ixveren.jiarenxia.ui.person

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextInput
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Parked: LaunchScreen's 开始 navigates after a Room read inside rememberCoroutineScope; under the
 * compose test rule that coroutine resumes off the main thread and NavController throws
 * ("setCurrentState must be called on the main thread"). Move to src/test/java once that is mended.
 */
@RunWith(RobolectricTestRunner::class)
class OnboardSelfTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val repo get() = AppHarness.component.familyRepository()

    /** J3：首次打开建「我」：姓名、性别、电话，保存后到快捷添加家人。 */
    @Test
    fun onboardingCreatesSelf() {
        AppHarness.launch().use {
            compose.tap("开始")
            compose.tap("知道了")
            compose.tap("新建档案")
            compose.awaitText("先建立「我」")
            compose.onNodeWithTag("edit_name").performTextInput("王小明")
            compose.tap("男")
            compose.tap("添加电话")
            compose.onNodeWithTag("phone_new:1").performTextInput("13800000000")
            compose.tap("保存")
            compose.awaitText("添加几位家人")
        }
        val self = runBlocking { repo.observeSelf().first() }!!
        val detail = runBlocking { repo.observePersonDetail(self.id).first() }!!
        assertEquals("王小明", detail.person.name)
        assertEquals(listOf("13800000000"), detail.phones.map { it.number })
    }

}
