/*
 * Exercises the person detail page end to end: relations and custom titles, birthday reminder
 * offsets and the wedding anniversary. It also covers refusal to delete oneself, call questions
 * with dialing and call logging, contact plans, personal facts, the copy-for-AI text, pregnancy
 * and newborn dates, and medication switches. Each test seeds people through AppHarness and opens
 * a page by tapping its family-tab row. It acts through visible text or test tags, then checks
 * stored rows through the DAOs of c.database() or through familyRepository. Many waits poll the
 * database with runBlocking inside waitUntil, because writes land asynchronously after a tap.
 */
package io.github.ixveren.jiarenxia.ui.person

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.PersonBirthdays
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.ReminderPreference
import io.github.ixveren.jiarenxia.data.PersonDraft
import io.github.ixveren.jiarenxia.ui.AppHarness
import io.github.ixveren.jiarenxia.ui.AppHarness.awaitText
import io.github.ixveren.jiarenxia.ui.AppHarness.value
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Waits up to 10 seconds for a node with the tag to exist, scrolls to it and types the text.
 * performTextInput adds to what the field already holds, so this suits empty fields.
 */
internal fun ComposeTestRule.typeTag(tag: String, text: String) {
    waitUntil(10_000) { onAllNodes(androidx.compose.ui.test.hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithTag(tag).performScrollTo().performTextInput(text)
}

@RunWith(RobolectricTestRunner::class)
class PersonDetailScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Read through getters on each use, so they follow whatever component AppHarness currently
     * holds.
     */
    private val c get() = AppHarness.component
    private val db get() = c.database()

    /** 从家庭 Tab 点 [row]（「称谓 · 姓名」）打开其详情。 */
    private fun openPerson(row: String) = AppHarness.launch().also { compose.tap(row) }

    /** J12、J13：看母亲的资料（关系一行），给她设自定义称呼后存下并显示。 */
    @Test
    fun profileShowsRelationsAndSavesCustomTitle() {
        val self = AppHarness.seedSelf("王小明")
        val mom = AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅")
        openPerson("母亲 · 张梅").use {
            compose.awaitText("儿子 · 王小明")
            compose.typeTag("custom_title", "老妈")
            compose.tap("保存称呼")
            compose.awaitText("老妈")
        }
        // The custom title is looked up by the pair of self and mother.
        assertEquals("老妈", runBlocking { db.customTitleDao().getForPair(self, mom) }?.title)
    }

    /**
     * J14：411dp 宽的屏上，母亲的农历生日逐个打开每个提前天数，存为该日的提醒偏好，重开页面仍选着；
     * 关怀间隔一行的最后一个也看得见、点得到。
     */
    @Test
    @Config(qualifiers = "w411dp")
    fun lunarBirthdayOffsetIsStored() {
        val lunar = BirthdayValue(PartialDate(1960, 8, 15), CalendarType.LUNAR)
        val self = AppHarness.seedSelf("王小明")
        val mom = runBlocking {
            c.familyRepository().createRelative(PersonDraft("张梅", Gender.FEMALE, birthdays = PersonBirthdays(lunar = lunar)), self, RelationRole.MOTHER).value()
        }
        // The full set of offsets the lunar birthday must end with. The loop below taps only those
        // not already in DEFAULT_OFFSETS.
        val all = setOf(0, 1, 3, 7, 15, 30)
        openPerson("母亲 · 张梅").use {
            compose.awaitText("农历生日 1960年8月15日")
            (all - ReminderPreference.DEFAULT_OFFSETS).forEach { d ->
                val chip = compose.onNodeWithTag("birthday_LUNAR_offset_$d")
                chip.performScrollTo().assertIsDisplayed().performClick()
                // assertIsSelected throws until the chip shows the new choice, so runCatching
                // turns it into a poll before the next chip is tapped.
                compose.waitUntil(10_000) { runCatching { chip.assertIsSelected() }.isSuccess }
            }
            // The stored offsets must equal the whole set, which shows the defaults were kept
            // alongside the tapped ones.
            compose.waitUntil(10_000) { detail(mom).birthdays[CalendarType.LUNAR]?.reminder?.reminderOffsets == all }
            compose.onNodeWithText("每季度").performScrollTo().assertIsDisplayed().performClick()
            // Quarterly is stored as an interval of 90 days.
            compose.waitUntil(10_000) { runBlocking { db.contactPlanDao().get(mom) }?.intervalDays == 90 }
        }
        assertEquals(lunar, detail(mom).birthdays[CalendarType.LUNAR]?.value)
        openPerson("母亲 · 张梅").use {
            compose.awaitText("农历生日 1960年8月15日")
            // After reopening, every chip reads back as selected from storage.
            all.forEach { d -> compose.onNodeWithTag("birthday_LUNAR_offset_$d").assertIsSelected() }
        }
    }

    /** J14：有妻子的本人在自己页上设、改结婚纪念日，妻子页上也显示。 */
    @Test
    fun husbandSetsWeddingDateShownOnWifePage() {
        val self = AppHarness.seedSelf("王小明")
        AppHarness.seedRelative(self, RelationRole.WIFE, "李丽")
        openPerson("我 · 王小明").use {
            // The date is typed in ISO form and shown back as 2015年5月20日.
            compose.typeTag("date_结婚纪念日", "2015-05-20")
            compose.tap("设定结婚纪念日")
            compose.awaitText("结婚纪念日 2015年5月20日")
            // Replacement is used because the field still holds the first date; typing would
            // append to it.
            compose.onNodeWithTag("date_结婚纪念日").performScrollTo().performTextReplacement("2016-06-01")
            compose.tap("设定结婚纪念日")
            compose.awaitText("结婚纪念日 2016年6月1日")
        }
        openPerson("妻子 · 李丽").use { compose.awaitText("结婚纪念日 2016年6月1日") }
    }

    /** J15：删除「我」被拒并给出原因，本人还在。 */
    @Test
    fun deletingSelfIsRefused() {
        val self = AppHarness.seedSelf("王小明")
        openPerson("我 · 王小明").use {
            compose.tap("删除")
            compose.awaitText("不能删除「我」")
            compose.tap("知道了")
        }
        // The self record must still be emitted after the refused delete.
        assertNotNull(runBlocking { c.familyRepository().observeSelf().first() })
    }

    /** J18、J16：记下要问的事（改过一次说法），拨号前弹出，拨号后「记一次通话」并删掉问过的一次性问题。 */
    @Test
    fun dialAsksQuestionsThenLogsCall() {
        val self = AppHarness.seedSelf("王小明")
        val mom = AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅", phone = "13800000000")
        openPerson("母亲 · 张梅").use { scenario ->
            compose.typeTag("call_question", "血压怎么样")
            compose.tap("加问题")
            // 点问题改个说法，存下新的题面。
            compose.tap("血压怎么样")
            compose.onNodeWithTag("call_question_edit").performTextReplacement("血压降了吗")
            compose.tap("保存问题")
            compose.awaitText("血压降了吗")
            assertEquals(listOf("血压降了吗"), runBlocking { db.callQuestionDao().getForPerson(mom) }.map { it.text })
            compose.tap("打电话")
            compose.awaitText("· 血压降了吗")
            compose.tap("去拨号")
            // Dialing only starts an ACTION_DIAL activity, which Robolectric records instead of
            // running.
            scenario.onActivity { a -> assertEquals(Intent.ACTION_DIAL, shadowOf(a).nextStartedActivity.action) }
        }
        // 打完再打开家人侠：恢复时问「通上话了吗」。
        AppHarness.launch().use {
            compose.awaitText("和母亲通上话了吗？")
            // Limits the match to a toggle inside the dialog, since the page behind it may have
            // other toggleable nodes.
            compose.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
            compose.tap("记一次通话")
            // 先记通话，再删问过的问题：主线程空转到两步都落库。
            compose.waitUntil(10_000) {
                // Robolectric's main looper does not run queued work on its own here, so each poll
                // drains it before reading the database.
                shadowOf(Looper.getMainLooper()).idle()
                runBlocking { db.contactLogDao().getAll().isNotEmpty() && db.callQuestionDao().getForPerson(mom).isEmpty() }
            }
        }
        assertEquals(listOf("CALL"), runBlocking { db.contactLogDao().getAll() }.map { it.method })
        assertEquals(emptyList<Any>(), runBlocking { db.callQuestionDao().getForPerson(mom) }.map { it.text })
    }

    /** J17：设「每月」联系一次，并手记一次见面。 */
    @Test
    fun contactPlanAndManualLog() {
        val self = AppHarness.seedSelf("王小明")
        val mom = AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅")
        openPerson("母亲 · 张梅").use {
            compose.tap("每月")
            compose.tap("见面")
            compose.tap("记一笔")
            compose.waitUntil(10_000) { runBlocking { db.contactLogDao().getAll() }.isNotEmpty() }
        }
        // Monthly is stored as 30 days, and the visit as method VISIT; single() also requires
        // exactly one log.
        assertEquals(30, runBlocking { db.contactPlanDao().get(mom) }?.intervalDays)
        assertEquals("VISIT", runBlocking { db.contactLogDao().getAll() }.single().method)
    }

    /** J19：加一条「爱吃」。 */
    @Test
    fun addsPersonalFact() {
        val self = AppHarness.seedSelf("王小明")
        val mom = AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅")
        openPerson("母亲 · 张梅").use {
            compose.tap("加爱吃")
            compose.onNodeWithTag("fact_content").performTextInput("饺子")
            compose.tap("保存信息")
            compose.awaitText("饺子")
        }
        val fact = runBlocking { db.personFactDao().observeForPerson(mom).first() }.single()
        // The like-to-eat button files the fact under category FOOD_LIKE.
        assertEquals("FOOD_LIKE" to "饺子", fact.category to fact.content)
    }

    /** J20：复制问 AI 的话到剪贴板。 */
    @Test
    fun copiesAskText() {
        val self = AppHarness.seedSelf("王小明")
        // A birthday exactly 60 years ago gives an age of 60, which the copied prompt must
        // contain.
        val mom = AppHarness.seedRelative(self, RelationRole.MOTHER, "张梅", birthday = LocalDate.now().minusYears(60))
        openPerson("母亲 · 张梅").use {
            compose.tap("复制问 AI 的话")
            compose.awaitText("已复制")
        }
        val cm = AppHarness.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is read from the first item of the primary clip, and it also serves as
        // the failure message.
        val text = cm.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(text, text.contains("60"))
    }

    /** J23：给妻子记一次怀孕（预产期），再结束。 */
    @Test
    fun recordsAndEndsPregnancy() {
        val self = AppHarness.seedSelf("王小明")
        val wife = AppHarness.seedRelative(self, RelationRole.WIFE, "李丽")
        // Due 100 days from today, typed in ISO form; the stored dueEpochDay must match that
        // date's epoch day.
        val due = LocalDate.now().plusDays(100)
        openPerson("妻子 · 李丽").use {
            compose.typeTag("pregnancy_记录怀孕", due.toString())
            compose.tap("记录怀孕")
            compose.tap("结束孕期")
            // Ending the pregnancy moves its status away from ACTIVE. The row stays, so single()
            // below still finds it.
            compose.waitUntil(10_000) { runBlocking { db.pregnancyDao().getAll() }.any { it.status != "ACTIVE" } }
        }
        assertEquals(due.toEpochDay(), runBlocking { db.pregnancyDao().getAll() }.single().dueEpochDay)
    }

    /** J26：新生儿改满月日期。 */
    @Test
    fun setsNewbornFullMonth() {
        val self = AppHarness.seedSelf("王小明")
        // Born 10 days ago, with the full-month date moved to 25 days from today.
        val baby = AppHarness.seedRelative(self, RelationRole.SON, "王小宝", birthday = LocalDate.now().minusDays(10))
        val day = LocalDate.now().plusDays(25)
        openPerson("儿子 · 王小宝").use {
            compose.typeTag("date_满月", day.toString())
            compose.tap("设定满月")
            compose.waitUntil(10_000) { runBlocking { db.babyCelebrationDao().getForPerson(baby) }.isNotEmpty() }
        }
        val row = runBlocking { db.babyCelebrationDao().getForPerson(baby) }.single()
        // One row of kind FULL_MONTH must hold the chosen day.
        assertEquals("FULL_MONTH" to day.toEpochDay(), row.kind to row.epochDay)
    }

    /** J29：本人的两个用药开关各关一次，存为此人的用药偏好。 */
    @Test
    fun medicationSwitchesAreStored() {
        val self = AppHarness.seedSelf("王小明")
        openPerson("我 · 王小明").use {
            compose.tapTag("med_on_time")
            compose.tapTag("med_refill")
            compose.waitUntil(10_000) {
                // onTimeEnabled is compared to false, so a null value does not count. A timeout of
                // this wait is the test's only check.
                runBlocking { db.medicationPersonPrefsDao().get(self) }?.let { !it.courseRefillEnabled && it.onTimeEnabled == false } == true
            }
        }
    }

    /**
     * Current detail of a person from the repository; !! fails the test if the person is missing.
     */
    private fun detail(id: String) = runBlocking { c.familyRepository().observePersonDetail(id).first() }!!
}
