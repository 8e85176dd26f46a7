/*
 * Checks that the home-screen widget receiver draws an upcoming birthday, using the real Hilt
 * application. It uses the singleton component's family repository to add a self and a mother
 * whose birthday is three days ahead. The widget is registered and bound with Robolectric's
 * AppWidgetManager shadow, and APPWIDGET_UPDATE is sent to the receiver. Glance renders through
 * WorkManager, so a test WorkManager is installed before each test and cleared after.
 * awaitWidgetText then polls the widget's view tree for the expected text.
 */
package io.github.ixveren.jiarenxia.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import io.github.ixveren.jiarenxia.JiaRenXiaApp
import io.github.ixveren.jiarenxia.JiaRenXiaApp_HiltComponents
import io.github.ixveren.jiarenxia.core.model.BirthdayValue
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.PartialDate
import io.github.ixveren.jiarenxia.core.model.PersonBirthdays
import io.github.ixveren.jiarenxia.core.model.RelationRole
import io.github.ixveren.jiarenxia.data.FamilyResult
import io.github.ixveren.jiarenxia.data.PersonDraft
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J54：添了家人后放上桌面的小部件，由接收器画出他将到的生日。 */
@RunWith(RobolectricTestRunner::class)
class JrxWidgetReceiverTest {

    private val app: JiaRenXiaApp = ApplicationProvider.getApplicationContext()
    /**
     * The cast to the generated singleton component gives direct access to the app's own
     * repositories.
     */
    private val component = app.generatedComponent() as JiaRenXiaApp_HiltComponents.SingletonC
    /**
     * The shadow lets the test install a provider, bind an id and read back the view drawn for
     * that id.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val receiver = ComponentName(app, JrxWidgetReceiver::class.java)

    /** Glance 的绘制会话跑在 WorkManager 里：换成本测试应用的一份（同 work-testing 的做法）。 */
    @Before
    fun workManager() {
        val config = app.workManagerConfiguration
        // setDelegate makes WorkManager hand out this test instance, which is built from the app's
        // own configuration and task executor.
        WorkManagerImpl.setDelegate(TestWorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
    }

    @After
    fun releaseWorkManager() = WorkManagerImpl.setDelegate(null)

    /**
     * Collects the text of every TextView depth-first; null and other leaf views contribute
     * nothing.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun awaitWidgetText(text: String) {
        // Robolectric 的时钟不随真实时间走：按次数等（至多约 15 秒）。
        var tries = 0
        // getViewFor can return nothing before the first draw; texts then yields an empty list and
        // the loop keeps waiting.
        while (texts(widgets.getViewFor(WIDGET_ID)).none { it.contains(text) }) {
            // Fails on the 301st check and lists the texts seen so far; 300 rounds × 50 ms of real
            // sleep is the roughly 15 seconds mentioned above.
            assertTrue("widget shows $text: ${texts(widgets.getViewFor(WIDGET_ID))}", tries++ < 300)
            // Glance 的绘制会话在主线程上按帧等待：让主线程的钟往前走。
            shadowOf(app.mainLooper).idleFor(Duration.ofMillis(100))
            // The real sleep gives the WorkManager threads time to work; idling the looper alone
            // does not advance them.
            Thread.sleep(50)
        }
    }

    @Test
    fun placedWidgetShowsTheAffairsAfterAPersonIsAdded() {
        val self = runBlocking {
            (component.familyRepository().createSelf(PersonDraft("小明", Gender.MALE)) as FamilyResult.Success).value
        }
        // Three days ahead keeps the birthday upcoming whatever today is; the birth year is given
        // separately as 1960.
        val birthday = LocalDate.now().plusDays(3)
        runBlocking {
            component.familyRepository().createRelative(
                PersonDraft(
                    "王秀英", Gender.FEMALE,
                    birthdays = PersonBirthdays(solar = BirthdayValue(PartialDate(1960, birthday.monthValue, birthday.dayOfMonth))),
                ),
                self, RelationRole.MOTHER,
            )
        }
        // 用户把小部件放上桌面：系统登记它，再给接收器发 APPWIDGET_UPDATE。
        widgets.addInstalledProvider(AppWidgetProviderInfo().apply { provider = receiver })
        // The id is bound before the broadcast so that the update names a widget the manager
        // knows.
        widgets.bindAppWidgetId(WIDGET_ID, receiver)
        app.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(receiver)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(WIDGET_ID)),
        )
        // This fragment matches the birthday line whatever the person's name or date.
        awaitWidgetText("的生日")
    }

    private companion object {
        /**
         * Any value works, as long as the same id is used for binding, the broadcast and the
         * lookup.
         */
        const val WIDGET_ID = 7
    }
}
