/*
 * Draws the home-screen widget with Glance. It shows a title, then either a short message for the
 * locked, error or empty state, or up to MAX_ROWS items grouped by day. WidgetPalette turns the
 * chosen theme mode and style into color providers and maps each item kind to a badge text and a
 * color pair. The widget as a whole opens the app on the reminder tab, and each item row carries
 * its own action built from its person and task ids. groups relies on the items already being
 * sorted by date and labels each day relative to today.
 */
package io.github.ixveren.jiarenxia.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import io.github.ixveren.jiarenxia.R
import io.github.ixveren.jiarenxia.data.settings.WidgetThemeMode
import io.github.ixveren.jiarenxia.reminder.ReminderNotifications
import io.github.ixveren.jiarenxia.ui.theme.clBackgroundDark
import io.github.ixveren.jiarenxia.ui.theme.clBackgroundLight
import io.github.ixveren.jiarenxia.ui.theme.clOnBackgroundDark
import io.github.ixveren.jiarenxia.ui.theme.clOnBackgroundLight
import io.github.ixveren.jiarenxia.ui.theme.clOnPrimaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.clOnSecondaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.clOnSurfaceVariantDark
import io.github.ixveren.jiarenxia.ui.theme.clOnSurfaceVariantLight
import io.github.ixveren.jiarenxia.ui.theme.clOnTertiaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.clPrimaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.clPrimaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.clPrimaryDark
import io.github.ixveren.jiarenxia.ui.theme.clPrimaryLight
import io.github.ixveren.jiarenxia.ui.theme.clSecondaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.clSecondaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.clSecondaryDark
import io.github.ixveren.jiarenxia.ui.theme.clTertiaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.clTertiaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.clTertiaryDark
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle
import io.github.ixveren.jiarenxia.ui.theme.jsInkDark
import io.github.ixveren.jiarenxia.ui.theme.jsInkLight
import io.github.ixveren.jiarenxia.ui.theme.jsOnPrimaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.jsOnPrimaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.jsOnSecondaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.jsOnSecondaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.jsOnSurfaceVariantDark
import io.github.ixveren.jiarenxia.ui.theme.jsOnSurfaceVariantLight
import io.github.ixveren.jiarenxia.ui.theme.jsOnTertiaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.jsOnTertiaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.jsPaperDark
import io.github.ixveren.jiarenxia.ui.theme.jsPaperLight
import io.github.ixveren.jiarenxia.ui.theme.jsPrimaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.jsPrimaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.jsPrimaryDark
import io.github.ixveren.jiarenxia.ui.theme.jsPrimaryLight
import io.github.ixveren.jiarenxia.ui.theme.jsSecondaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.jsSecondaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.jsTertiaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.jsTertiaryContainerLight
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import androidx.glance.color.ColorProvider as DayNightColorProvider



/** 小部件的配色：按 [WidgetThemeMode] 取浅色、深色或随系统，按 [JrxStyle] 取经典或家书色。 */
private class WidgetPalette(private val mode: WidgetThemeMode, style: JrxStyle) {
    /**
     * SYSTEM gives a day/night provider that the widget host resolves from its night mode; LIGHT
     * and DARK pin one color regardless of the system setting.
     */
    private fun pick(light: Color, dark: Color): ColorProvider = when (mode) {
        WidgetThemeMode.SYSTEM -> DayNightColorProvider(light, dark)
        WidgetThemeMode.LIGHT -> ColorProvider(light)
        WidgetThemeMode.DARK -> ColorProvider(dark)
    }
    /**
     * Any style other than CLASSIC takes the jiashu colors in every property below.
     */
    private val classic = style == JrxStyle.CLASSIC

    /**
     * Every property is resolved once at construction, and JrxWidgetContent builds a new palette
     * on each composition.
     */
    val background = if (classic) pick(clBackgroundLight, clBackgroundDark) else pick(jsPaperLight, jsPaperDark)
    val text = if (classic) pick(clOnBackgroundLight, clOnBackgroundDark) else pick(jsInkLight, jsInkDark)
    val sub = if (classic) pick(clOnSurfaceVariantLight, clOnSurfaceVariantDark) else pick(jsOnSurfaceVariantLight, jsOnSurfaceVariantDark)
    val accent = if (classic) pick(clPrimaryLight, clPrimaryDark) else pick(jsPrimaryLight, jsPrimaryDark)
    val primary = if (classic) KindColors(pick(clPrimaryContainerLight, clPrimaryContainerDark), pick(clOnPrimaryContainerLight, clPrimaryDark))
    else KindColors(pick(jsPrimaryContainerLight, jsPrimaryContainerDark), pick(jsOnPrimaryContainerLight, jsOnPrimaryContainerDark))
    val secondary = if (classic) KindColors(pick(clSecondaryContainerLight, clSecondaryContainerDark), pick(clOnSecondaryContainerLight, clSecondaryDark))
    else KindColors(pick(jsSecondaryContainerLight, jsSecondaryContainerDark), pick(jsOnSecondaryContainerLight, jsOnSecondaryContainerDark))
    val tertiary = if (classic) KindColors(pick(clTertiaryContainerLight, clTertiaryContainerDark), pick(clOnTertiaryContainerLight, clTertiaryDark))
    else KindColors(pick(jsTertiaryContainerLight, jsTertiaryContainerDark), pick(jsOnTertiaryContainerLight, jsOnTertiaryContainerDark))

    /**
     * Background and foreground pair for one badge.
     */
    class KindColors(val container: ColorProvider, val content: ColorProvider)

    /**
     * The when is exhaustive over WidgetItem.Kind, so adding a kind will not compile until it gets
     * a badge. BIRTHDAY and DATE share primary, TOMB, CONTACT and VISIT share secondary, and TASK
     * uses tertiary.
     */
    fun style(kind: WidgetItem.Kind): KindStyle {
        val (badge, colors) = when (kind) {
            WidgetItem.Kind.BIRTHDAY -> "生日" to primary
            WidgetItem.Kind.DATE -> "纪念" to primary
            WidgetItem.Kind.TOMB -> "祭扫" to secondary
            WidgetItem.Kind.TASK -> "待办" to tertiary
            WidgetItem.Kind.CONTACT -> "联系" to secondary
            WidgetItem.Kind.VISIT -> "回家" to secondary
        }
        return KindStyle(badge, colors.container, colors.content)
    }
}

/** 一次最多画几行家事（小部件不滚动）。 */
private const val MAX_ROWS = 6

/**
 * 小部件内容：标题「家事」下按日期分组的家事；未解锁、出错、没有家事时给一句提示。点按打开应用。
 */
@Composable
fun JrxWidgetContent(
    context: Context,
    state: WidgetTimeline.State,
    today: LocalDate,
    themeMode: WidgetThemeMode,
    themeStyle: JrxStyle,
) {
    val palette = WidgetPalette(themeMode, themeStyle)
    // Widget-wide action that opens the app on the reminder tab.
    val openApp = actionStartActivity(
        ReminderNotifications.openAppIntent(context, tab = ReminderNotifications.TAB_REMINDER),
    )
    // The column's action covers the title, the messages and the day labels; item rows set their
    // own action.
    Column(GlanceModifier.fillMaxSize().background(palette.background).padding(12.dp).clickable(openApp)) {
        Text(
            context.getString(R.string.widget_affairs_name),
            style = TextStyle(color = palette.accent, fontSize = 15.sp, fontWeight = FontWeight.Bold),
        )
        Spacer(GlanceModifier.height(6.dp))
        // Locked adds a hint to open the app, Error has no second line, and Ready with no items
        // shows the empty message and its hint.
        when (state) {
            WidgetTimeline.State.Locked ->
                Message(context.getString(R.string.widget_locked), context.getString(R.string.widget_open_app), palette)
            WidgetTimeline.State.Error -> Message(context.getString(R.string.widget_error), null, palette)
            is WidgetTimeline.State.Ready ->
                if (state.items.isEmpty()) {
                    Message(context.getString(R.string.widget_empty), context.getString(R.string.widget_empty_sub), palette)
                } else {
                    // take runs before grouping, so MAX_ROWS caps item rows, not groups: eight
                    // items spread over three days show the first six, with at most three day
                    // labels among them.
                    for (group in groups(state.items.take(MAX_ROWS), today)) {
                        Text(group.label, style = TextStyle(color = palette.sub, fontSize = 12.sp))
                        for (item in group.items) ItemRow(context, item, palette)
                    }
                }
        }
    }
}

@Composable
private fun Message(text: String, sub: String?, palette: WidgetPalette) {
    // Main line in the text color at 14sp; the optional second line uses the muted sub color at
    // 12sp.
    Text(text, style = TextStyle(color = palette.text, fontSize = 14.sp))
    sub?.let { Text(it, style = TextStyle(color = palette.sub, fontSize = 12.sp)) }
}

@Composable
private fun ItemRow(context: Context, item: WidgetItem, palette: WidgetPalette) {
    // Badge text and colors come from the item's kind.
    val style = palette.style(item.kind)
    // Opens the app with this item's person and task ids; ReminderNotifications builds the intent.
    val open = actionStartActivity(
        ReminderNotifications.openAppIntent(context, personId = item.personId, taskId = item.taskId),
    )
    Row(
        GlanceModifier.fillMaxWidth().padding(vertical = 3.dp).clickable(open),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Rounded badge: the box gets the background and corner radius, and the padding sits
        // inside it.
        Box(GlanceModifier.background(style.container).cornerRadius(6.dp).padding(horizontal = 6.dp, vertical = 2.dp)) {
            Text(style.badge, style = TextStyle(color = style.content, fontSize = 11.sp))
        }
        Spacer(GlanceModifier.width(8.dp))
        Column {
            // Title and subtitle are cut to one line each, and the subtitle line is left out when
            // it is null.
            Text(item.title, style = TextStyle(color = palette.text, fontSize = 14.sp), maxLines = 1)
            item.subtitle?.let { Text(it, style = TextStyle(color = palette.sub, fontSize = 12.sp), maxLines = 1) }
        }
    }
}

/** 按日期分组（已按日期排好）：今天、明天，其余写「M月d日」。 */
private fun groups(items: List<WidgetItem>, today: LocalDate): List<TimelineGroup> =
    items.groupBy { it.date }.map { (date, dayItems) ->
        val label = when (ChronoUnit.DAYS.between(today, date)) {
            // groupBy keeps keys in first-seen order, so sorted input gives groups in date order.
            // The label comes from the whole-day difference from today: 0 is today, 1 is tomorrow,
            // and anything else, past days included, prints month and day without a year, so
            // monthValue 3 and dayOfMonth 5 give 3月5日.
            0L -> "今天"
            1L -> "明天"
            else -> "${date.monthValue}月${date.dayOfMonth}日"
        }
        TimelineGroup(label, dayItems)
    }
