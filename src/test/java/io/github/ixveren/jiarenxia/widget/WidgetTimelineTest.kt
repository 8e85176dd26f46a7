/*
 * Builds the widget timeline from real repositories over an in-memory Room database and a
 * hand-written WidgetEntryPoint. It seeds a self, a mother with a birthday in 12 days, a father in
 * 3 days and a one-off checkup task in 5 days. WidgetTimeline.items must return them by date, not
 * by insertion order: birthday, task, birthday. The same items are then rendered through
 * GlanceRemoteViews into RemoteViews and inflated into a FrameLayout. The visible texts are
 * collected to check that all three entries are drawn.
 */
package io.github.ixveren.jiarenxia.widget

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.glance.appwidget.ExperimentalGlanceRemoteViewsApi
import androidx.glance.appwidget.GlanceRemoteViews
import androidx.room.Room
import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.PersonBirthdays
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.core.model.TaskKind
import io.github.ixveren.jiarenxia.core.model.TaskRepeat
import io.github.ixveren.jiarenxia.data.ContactRepositoryImpl
import io.github.ixveren.jiarenxia.data.FamilyRepositoryImpl
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.FamilyTaskRepositoryImpl
import io.github.ixveren.jiarenxia.data.PersonDraft
import io.github.ixveren.jiarenxia.data.SystemTimeSource
import io.github.ixveren.jiarenxia.data.TaskDraft
import io.github.ixveren.jiarenxia.data.UuidIdGenerator
import io.github.ixveren.jiarenxia.data.avatar.AvatarStorageImpl
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.settings.SettingsRepositoryImpl
import io.github.ixveren.jiarenxia.data.settings.WidgetThemeMode
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview
import io.github.ixveren.jiarenxia.domain.lunar.IcuLunarCalendar
import io.github.ixveren.jiarenxia.domain.lunar.TableLunarCalendar
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle
import java.io.File
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** 小部件时间线：两个将到的生日与一件待办按日期排好，并能画出来。 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WidgetTimelineTest {

    /**
     * The plain Application configured above has no Hilt graph, so every dependency below is built
     * by hand.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    /**
     * One id generator, clock and lunar calendar are shared by all repositories, so seeding and
     * reading go through the same objects.
     */
    private val ids = UuidIdGenerator()
    private val clock = SystemTimeSource()
    private val lunar = TableLunarCalendar(IcuLunarCalendar())
    private val family = FamilyRepositoryImpl(db, AvatarStorageImpl(context), ids, clock, lunar)
    private val tasks = FamilyTaskRepositoryImpl(db, ids, clock)
    /**
     * The entry point serves WidgetTimeline the same database and repositories that the test seeds
     * through.
     */
    private val entry = object : WidgetEntryPoint {
        // A random file name gives each test instance its own DataStore file, since two active
        // DataStores on one file in a process are not allowed.
        private val settings = SettingsRepositoryImpl(
            PreferenceDataStoreFactory.create { File(context.filesDir, "${UUID.randomUUID()}.preferences_pb") },
        )
        override fun familyRepository() = family
        override fun taskRepository() = tasks
        // A new contact repository is built on each call, but over the same database.
        override fun contactRepository() = ContactRepositoryImpl(db, ids, clock)
        override fun observeOverview() = ObserveFamilyOverview(family, KinshipEngine())
        override fun lunarCalendar() = lunar
        override fun database() = db
        override fun settings() = settings
    }

    @After
    fun close() = db.close()

    /**
     * Only month and day of the birthday matter for the next occurrence; the birth year is fixed
     * at 1960, and the createRelative result is not checked.
     */
    private suspend fun relative(self: String, name: String, role: RelationRole, birthday: LocalDate) {
        val draft = PersonDraft(
            name, role.gender,
            birthdays = PersonBirthdays(solar = BirthdayValue(PartialDate(1960, birthday.monthValue, birthday.dayOfMonth))),
        )
        family.createRelative(draft, self, role)
    }

    @OptIn(ExperimentalGlanceRemoteViewsApi::class)
    @Test
    fun twoBirthdaysAndATaskInDateOrderAndDrawn() = runBlocking {
        val today = LocalDate.now()
        val self = (family.createSelf(PersonDraft("小明", Gender.MALE)) as FamilyResult.Success).value
        // The relatives are inserted out of date order, 12 days before 3, so the expected order
        // can only come from sorting.
        relative(self, "王秀英", RelationRole.MOTHER, today.plusDays(12))
        relative(self, "李建国", RelationRole.FATHER, today.plusDays(3))
        // The task at 5 days falls between the two birthdays, so it must land in the middle.
        tasks.save(TaskDraft(kind = TaskKind.CHECKUP, title = "妈妈的体检", anchorDate = today.plusDays(5), repeat = TaskRepeat.NONE))

        // The same today is passed in so that the seeded dates and the timeline agree even across
        // midnight.
        val items = WidgetTimeline.items(entry, today)

        assertEquals(
            listOf(WidgetItem.Kind.BIRTHDAY, WidgetItem.Kind.TASK, WidgetItem.Kind.BIRTHDAY),
            items.map { it.kind },
        )
        // Dates must ascend 3, 5, 12 days out, matching the kinds above.
        assertEquals(listOf(today.plusDays(3), today.plusDays(5), today.plusDays(12)), items.map { it.date })
        assertEquals("妈妈的体检", items[1].title)

        // Renders at a fixed 300×220 dp size with the light theme and JIASHU style, so the result
        // does not depend on settings.
        val views = GlanceRemoteViews().compose(context, DpSize(300.dp, 220.dp)) {
            JrxWidgetContent(context, WidgetTimeline.State.Ready(items), today, WidgetThemeMode.LIGHT, JrxStyle.JIASHU)
        }.remoteViews
        // apply inflates the RemoteViews under a FrameLayout parent, giving real views whose text
        // can be read.
        val texts = texts(views.apply(context, FrameLayout(context)))
        // Only presence is checked here, not on-screen order; the birthday titles are taken from
        // items rather than written out.
        assertTrue(texts.toString(), "妈妈的体检" in texts && items[0].title in texts && items[2].title in texts)
    }

    /**
     * The same depth-first text walk as in the receiver test, for a view known to be non-null.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
