/*
 * Holds the tap and tapTag helpers that the person screen tests share. It also tests the person
 * editor from the app: onboarding that creates the self record, adding a father from the
 * add-family flow, and saving a lunar birthday. Each test reads the stored result back through the
 * family repository after the app is closed.
 */
package io.github.ixveren.jiarenxia.ui.person

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 滚到并点一下 [text]（可滚动页面里的按钮可能在屏外）。 */
internal fun ComposeTestRule.tap(text: String) {
    awaitText(text)
    // performScrollTo throws on a node outside any scrollable container, so runCatching ignores
    // that and the click still happens.
    onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
}

internal fun ComposeTestRule.tapTag(tag: String) {
    // Waits up to 10 seconds for the tagged node to exist, since onNodeWithTag fails at once when
    // it is absent.
    waitUntil(10_000) { onAllNodes(androidx.compose.ui.test.hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithTag(tag).apply { runCatching { performScrollTo() } }.performClick()
}

@RunWith(RobolectricTestRunner::class)
class PersonEditScreenTest {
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
            // The first added phone field carries the tag phone_new:1.
            compose.onNodeWithTag("phone_new:1").performTextInput("13800000000")
            compose.tap("保存")
            compose.awaitText("添加几位家人")
        }
        val self = runBlocking { repo.observeSelf().first() }!!
        val detail = runBlocking { repo.observePersonDetail(self.id).first() }!!
        assertEquals("王小明", detail.person.name)
        assertEquals(listOf("13800000000"), detail.phones.map { it.number })
    }

    /** J9：从「添加家人」给我加父亲：存下此人与两人间的关系，详情页显示「父亲」。 */
    @Test
    fun addsFatherToSelf() {
        val self = AppHarness.seedSelf("王小明")
        AppHarness.launch().use {
            compose.tap("添加家人")
            compose.tap("父亲")
            compose.awaitText("添加家人")
            compose.onNodeWithTag("edit_name").performTextInput("王大明")
            compose.tap("保存")
            // Saving a father leads to a prompt to add the mother; the test steps back from it
            // instead of adding one.
            compose.awaitText("请先添加母亲")
            compose.tap("返回")
            compose.tap("父亲 · 王大明")
            compose.awaitText("儿子 · 王小明")
            compose.awaitText("父亲")
        }
        val graph = runBlocking { repo.observeFamilyGraph().first() }
        val father = graph.persons.single { it.name == "王大明" }
        val rows = graph.relationships.filter { setOf(it.sourcePersonId, it.targetPersonId) == setOf(self, father.id) }
        // Exactly one row may link the two, of type PARENT with the father as its source.
        assertEquals(listOf(RelationshipType.PARENT to father.id), rows.map { it.type to it.sourcePersonId })
    }

    /** J10：编辑时填农历生日，保存后存为农历日期。 */
    @Test
    fun editSavesLunarBirthday() {
        val self = AppHarness.seedSelf("王小明")
        AppHarness.launch().use {
            compose.tap("我 · 王小明")
            compose.tap("编辑")
            compose.awaitText("编辑资料")
            compose.tapTag("lunar_on")
            // The year goes in with input because the field starts empty. Month and day use
            // replacement, so any text already there is overwritten.
            compose.onNodeWithTag("lunar_year").performTextInput("1990")
            compose.onNodeWithTag("lunar_month").performTextReplacement("8")
            compose.onNodeWithTag("lunar_day").performTextReplacement("15")
            compose.tap("保存")
            // Waits for 关系 on the page reached after saving before the app closes.
            compose.awaitText("关系")
        }
        val detail = runBlocking { repo.observePersonDetail(self).first() }!!
        // Only the date part of the stored lunar birthday is compared.
        assertEquals(PartialDate(1990, 8, 15), detail.birthdays[CalendarType.LUNAR]?.value?.date)
    }
}
