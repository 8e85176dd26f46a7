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
import io.github.ixveren.jiarenxia.ui.theme.ClBackgroundDark
import io.github.ixveren.jiarenxia.ui.theme.ClBackgroundLight
import io.github.ixveren.jiarenxia.ui.theme.ClOnBackgroundDark
import io.github.ixveren.jiarenxia.ui.theme.ClOnBackgroundLight
import io.github.ixveren.jiarenxia.ui.theme.ClOnPrimaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.ClOnSecondaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.ClOnSurfaceVariantDark
import io.github.ixveren.jiarenxia.ui.theme.ClOnSurfaceVariantLight
import io.github.ixveren.jiarenxia.ui.theme.ClOnTertiaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.ClPrimaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.ClPrimaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.ClPrimaryDark
import io.github.ixveren.jiarenxia.ui.theme.ClPrimaryLight
import io.github.ixveren.jiarenxia.ui.theme.ClSecondaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.ClSecondaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.ClSecondaryDark
import io.github.ixveren.jiarenxia.ui.theme.ClTertiaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.ClTertiaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.ClTertiaryDark
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle
import io.github.ixveren.jiarenxia.ui.theme.JsInkDark
import io.github.ixveren.jiarenxia.ui.theme.JsInkLight
import io.github.ixveren.jiarenxia.ui.theme.JsOnPrimaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.JsOnPrimaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.JsOnSecondaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.JsOnSecondaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.JsOnSurfaceVariantDark
import io.github.ixveren.jiarenxia.ui.theme.JsOnSurfaceVariantLight
import io.github.ixveren.jiarenxia.ui.theme.JsOnTertiaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.JsOnTertiaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.JsPaperDark
import io.github.ixveren.jiarenxia.ui.theme.JsPaperLight
import io.github.ixveren.jiarenxia.ui.theme.JsPrimaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.JsPrimaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.JsPrimaryDark
import io.github.ixveren.jiarenxia.ui.theme.JsPrimaryLight
import io.github.ixveren.jiarenxia.ui.theme.JsSecondaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.JsSecondaryContainerLight
import io.github.ixveren.jiarenxia.ui.theme.JsTertiaryContainerDark
import io.github.ixveren.jiarenxia.ui.theme.JsTertiaryContainerLight
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import androidx.glance.color.ColorProvider as dayNight

/**
 * A badge label plus container and content colours; visible only in this file.
 */
private data class KindStyle(
    val badge: String,
    val container: ColorProvider,
    val content: ColorProvider,
)

/**
 * Items shown together under one label; visible only within this file.
 */
private data class TimelineGroup(val label: String, val items: List<WidgetItem>)

/** 小部件的配色：按 [WidgetThemeMode] 取浅色、深色或随系统，按 [JrxStyle] 取经典或家书色。 */
private class WidgetPalette(private val mode: WidgetThemeMode, style: JrxStyle) {
    private fun pick(light: Color, dark: Color): ColorProvider = when (mode) {
        WidgetThemeMode.SYSTEM -> dayNight(light, dark)
        WidgetThemeMode.LIGHT -> ColorProvider(light)
        WidgetThemeMode.DARK -> ColorProvider(dark)
    }
    private val classic = style == JrxStyle.CLASSIC

    val background = if (classic) pick(ClBackgroundLight, ClBackgroundDark) else pick(JsPaperLight, JsPaperDark)
    val text = if (classic) pick(ClOnBackgroundLight, ClOnBackgroundDark) else pick(JsInkLight, JsInkDark)
    val sub = if (classic) pick(ClOnSurfaceVariantLight, ClOnSurfaceVariantDark) else pick(JsOnSurfaceVariantLight, JsOnSurfaceVariantDark)
    val accent = if (classic) pick(ClPrimaryLight, ClPrimaryDark) else pick(JsPrimaryLight, JsPrimaryDark)
    val primary = if (classic) KindColors(pick(ClPrimaryContainerLight, ClPrimaryContainerDark), pick(ClOnPrimaryContainerLight, ClPrimaryDark))
    else KindColors(pick(JsPrimaryContainerLight, JsPrimaryContainerDark), pick(JsOnPrimaryContainerLight, JsOnPrimaryContainerDark))
    val secondary = if (classic) KindColors(pick(ClSecondaryContainerLight, ClSecondaryContainerDark), pick(ClOnSecondaryContainerLight, ClSecondaryDark))
    else KindColors(pick(JsSecondaryContainerLight, JsSecondaryContainerDark), pick(JsOnSecondaryContainerLight, JsOnSecondaryContainerDark))
    val tertiary = if (classic) KindColors(pick(ClTertiaryContainerLight, ClTertiaryContainerDark), pick(ClOnTertiaryContainerLight, ClTertiaryDark))
    else KindColors(pick(JsTertiaryContainerLight, JsTertiaryContainerDark), pick(JsOnTertiaryContainerLight, JsOnTertiaryContainerDark))

    class KindColors(val container: ColorProvider, val content: ColorProvider)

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
    val openApp = actionStartActivity(
        ReminderNotifications.openAppIntent(context, tab = ReminderNotifications.TAB_REMINDER),
    )
    Column(GlanceModifier.fillMaxSize().background(palette.background).padding(12.dp).clickable(openApp)) {
        Text(
            context.getString(R.string.widget_affairs_name),
            style = TextStyle(color = palette.accent, fontSize = 15.sp, fontWeight = FontWeight.Bold),
        )
        Spacer(GlanceModifier.height(6.dp))
        when (state) {
            WidgetTimeline.State.Locked ->
                Message(context.getString(R.string.widget_locked), context.getString(R.string.widget_open_app), palette)
            WidgetTimeline.State.Error -> Message(context.getString(R.string.widget_error), null, palette)
            is WidgetTimeline.State.Ready ->
                if (state.items.isEmpty()) {
                    Message(context.getString(R.string.widget_empty), context.getString(R.string.widget_empty_sub), palette)
                } else {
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
    Text(text, style = TextStyle(color = palette.text, fontSize = 14.sp))
    sub?.let { Text(it, style = TextStyle(color = palette.sub, fontSize = 12.sp)) }
}

@Composable
private fun ItemRow(context: Context, item: WidgetItem, palette: WidgetPalette) {
    val style = palette.style(item.kind)
    val open = actionStartActivity(
        ReminderNotifications.openAppIntent(context, personId = item.personId, taskId = item.taskId),
    )
    Row(
        GlanceModifier.fillMaxWidth().padding(vertical = 3.dp).clickable(open),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(GlanceModifier.background(style.container).cornerRadius(6.dp).padding(horizontal = 6.dp, vertical = 2.dp)) {
            Text(style.badge, style = TextStyle(color = style.content, fontSize = 11.sp))
        }
        Spacer(GlanceModifier.width(8.dp))
        Column {
            Text(item.title, style = TextStyle(color = palette.text, fontSize = 14.sp), maxLines = 1)
            item.subtitle?.let { Text(it, style = TextStyle(color = palette.sub, fontSize = 12.sp), maxLines = 1) }
        }
    }
}

/** 按日期分组（已按日期排好）：今天、明天，其余写「M月d日」。 */
private fun groups(items: List<WidgetItem>, today: LocalDate): List<TimelineGroup> =
    items.groupBy { it.date }.map { (date, dayItems) ->
        val label = when (ChronoUnit.DAYS.between(today, date)) {
            0L -> "今天"
            1L -> "明天"
            else -> "${date.monthValue}月${date.dayOfMonth}日"
        }
        TimelineGroup(label, dayItems)
    }
