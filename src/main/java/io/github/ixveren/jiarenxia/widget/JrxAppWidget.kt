/*
 * Renders the home-screen widget by loading the timeline state and two theme settings on the IO
 * dispatcher, then passing them with today's date to JrxWidgetContent. A failed settings read
 * falls back to the SYSTEM theme mode and the JIASHU style.
 */
package io.github.ixveren.jiarenxia.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import io.github.ixveren.jiarenxia.data.settings.WidgetThemeMode
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class JrxAppWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val state = withContext(Dispatchers.IO) { WidgetTimeline.load(context) }
        val themeMode = runCatching {
            withContext(Dispatchers.IO) {
                // first() takes just the current stored value, and any exception thrown inside
                // runCatching, including one from the entry-point lookup, yields SYSTEM.
                WidgetEntryPoint.of(context).settings().widgetThemeMode.first()
            }
        }.getOrDefault(WidgetThemeMode.SYSTEM)
        val themeStyle = runCatching {
            withContext(Dispatchers.IO) {
                WidgetEntryPoint.of(context).settings().themeStyle.first()
            }
        }.getOrDefault(JrxStyle.JIASHU)

        // The date is read once here and captured by the content, so it stays fixed until Glance
        // calls provideGlance again.
        val today = LocalDate.now()

        provideContent {
            JrxWidgetContent(context, state, today, themeMode, themeStyle)
        }
    }
}
