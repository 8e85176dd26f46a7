/*
 * Shared helpers for Compose tests that run the whole app. The seeding functions write people
 * straight through the real familyRepository from the Hilt singleton component, and launch then
 * starts MainActivity, which reads that stored data. The ComposeTestRule extensions wait on
 * semantics nodes by text, and the snackbar helpers take manual control of the test clock. Seeding
 * writes outside the UI, so it has to be done before launch for the first screen to show it.
 */
package io.github.ixveren.jiarenxia.ui

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.github.ixveren.jiarenxia.JiaRenXiaApp
import io.github.ixveren.jiarenxia.JiaRenXiaApp_HiltComponents
import io.github.ixveren.jiarenxia.MainActivity
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.PersonBirthdays
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.PersonDraft
import io.github.ixveren.jiarenxia.data.PhoneDraft
import java.time.LocalDate
import kotlinx.coroutines.runBlocking

/** 测试用：真实的 Hilt 单例组件、数据库与设置；先写数据再从 MainActivity 启动。 */
internal object AppHarness {
    /**
     * A getter, so every access fetches the application Robolectric set up for the current test.
     */
    val app: JiaRenXiaApp get() = ApplicationProvider.getApplicationContext()
    /**
     * The cast to the generated SingletonC exposes the repository accessors used by the seeding
     * helpers.
     */
    val component: JiaRenXiaApp_HiltComponents.SingletonC
        get() = app.generatedComponent() as JiaRenXiaApp_HiltComponents.SingletonC

    /**
     * Unwraps a FamilyResult. A Failure throws IllegalStateException carrying the error, so a
     * failed seed stops the test at the seeding call instead of later in the UI.
     */
    fun <T> FamilyResult<T>.value(): T = when (this) {
        is FamilyResult.Success -> value
        is FamilyResult.Failure -> error("failed: $error")
    }

    /**
     * Builds a solar-calendar birthday with year, month and day all set; for example, 1990-05-01
     * becomes PartialDate(1990, 5, 1).
     */
    fun solar(d: LocalDate) = BirthdayValue(PartialDate(d.year, d.monthValue, d.dayOfMonth), CalendarType.SOLAR)

    /** 建本人，返回 id。 */
    fun seedSelf(name: String = "王小明", birthday: LocalDate? = null): String = runBlocking {
        // A null birthday makes solar null, so the person is stored without a solar birthday.
        component.familyRepository().createSelf(
            PersonDraft(name, Gender.MALE, birthdays = PersonBirthdays(solar = birthday?.let(::solar))),
        ).value()
    }

    /** 给 [anchorId] 建一位亲属（默认电话、生日可选），返回 id。 */
    fun seedRelative(
        anchorId: String,
        role: RelationRole,
        name: String,
        birthday: LocalDate? = null,
        phone: String? = null,
    ): String = runBlocking {
        // Gender comes from the role. A null phone gives an empty phone list; otherwise there is
        // exactly one phone, marked primary.
        component.familyRepository().createRelative(
            PersonDraft(
                name, role.gender,
                birthdays = PersonBirthdays(solar = birthday?.let(::solar)),
                phones = listOfNotNull(phone?.let { PhoneDraft(number = it, isPrimary = true) }),
            ),
            anchorId, role,
        ).value()
    }

    /**
     * Only String extras are supported. Each pair is put in order, so a repeated key keeps the
     * last value.
     */
    fun launch(vararg extras: Pair<String, String>): ActivityScenario<MainActivity> =
        ActivityScenario.launch(
            Intent(app, MainActivity::class.java).apply { extras.forEach { (k, v) -> putExtra(k, v) } },
        )

    fun ComposeTestRule.awaitText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) {
        // Prints the semantics tree of every root before rethrowing on timeout, so the failure log
        // shows what was actually on screen. Dialogs and popups are separate roots, which is why
        // all roots are printed.
        try {
            waitUntil(timeoutMs) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: Throwable) {
            onAllNodes(isRoot()).fetchSemanticsNodes().indices.forEach { i -> println(onAllNodes(isRoot())[i].printToString()) }
            throw e
        }
    }

    /**
     * The disappearance counterpart of awaitText, using the same matching rules and timeout.
     */
    fun ComposeTestRule.awaitGone(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) {
        waitUntil(timeoutMs) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * 点 [text] 后等 Snackbar [snack] 出现。时钟不自动推进，免得等待时 Snackbar 的计时先走完。
     */
    fun ComposeTestRule.clickAwaitingSnack(text: String, snack: String) {
        awaitText(text)
        // Freezing the main clock keeps the snackbar's dismiss timer from running out while the
        // test polls. autoAdvance is still off when this returns; clickAwaitingLastingSnack is the
        // caller that turns it back on.
        mainClock.autoAdvance = false
        // onFirst tolerates several nodes carrying the same text; performClick on onNodeWithText
        // would fail if there were more than one.
        onAllNodes(hasText(text)).onFirst().performClick()
        waitUntil(10_000) {
            // Each poll advances exactly one frame, so the snackbar gets composed while very
            // little virtual time passes.
            mainClock.advanceTimeByFrame()
            onAllNodes(hasText(snack, substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** 点 [text] 后等 Snackbar [snack]：过一秒它仍在，之后等它自己消失，免得挡住底部的按钮。 */
    fun ComposeTestRule.clickAwaitingLastingSnack(text: String, snack: String) {
        clickAwaitingSnack(text, snack)
        // Advancing 1 000 ms of virtual time and then asserting the snackbar still exists proves
        // it lasts at least a second.
        mainClock.advanceTimeBy(1_000)
        onAllNodes(hasText(snack, substring = true)).onFirst().assertExists()
        // Letting the clock run again lets the snackbar time out, so awaitGone can see it leave
        // and it no longer covers the bottom buttons.
        mainClock.autoAdvance = true
        awaitGone(snack, substring = true)
    }

    fun ComposeTestRule.clickText(text: String) {
        // Waiting first is needed because onNodeWithText fails at once if the node has not been
        // composed yet.
        awaitText(text)
        onNodeWithText(text).performClick()
    }
}
