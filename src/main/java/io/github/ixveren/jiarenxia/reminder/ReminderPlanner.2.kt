package io.github.ixveren.jiarenxia.reminder

import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.domain.tomb.dayLabel

private fun calLabel(calendar: CalendarType) = if (calendar == CalendarType.SOLAR) "阳历" else "农历"

internal fun birthdayText(due: DueReminder, isSelf: Boolean): String {
    val who = when {
        isSelf -> "你"
        due.title != null -> "${due.title}${due.name}"
        else -> due.name
    }
    val parts = due.birthdayParts
    return when {
        // With no parts, the reminder's own daysBefore and occurrence are used.
        parts.isEmpty() -> "${dayLabel(due.daysBefore, due.occurrence)}是${who}的生日"
        parts.size == 1 -> {
            val p = parts[0]
            // The calendar is named only when the person has more than one birthday, so a lone
            // birthday reads without a calendar label.
            val cal = if (due.birthdayCount > 1) calLabel(p.calendar) else ""
            "${dayLabel(p.daysBefore, p.occurrence)}是${who}的${cal}生日"
        }
        // When both calendar birthdays fall on the same occurrence, they merge into one sentence
        // instead of repeating the date.
        parts.all { it.occurrence == parts[0].occurrence } ->
            "${dayLabel(parts[0].daysBefore, parts[0].occurrence)}是${who}的生日（阳历和农历同一天）"
        else -> parts.mapIndexed { i, p ->
            if (i == 0) "${dayLabel(p.daysBefore, p.occurrence)}是${who}的${calLabel(p.calendar)}生日"
            else "${dayLabel(p.daysBefore, p.occurrence)}是${calLabel(p.calendar)}生日"
        }.joinToString("；")
    }
}

internal fun coupleVerb(t: ImportantDateType) = when (t) {
    ImportantDateType.LICENSE_ANNIVERSARY -> "领证"
    ImportantDateType.DATING_ANNIVERSARY -> "相恋"
    else -> "结婚"
}

internal fun coupleName(t: ImportantDateType) = when (t) {
    ImportantDateType.LICENSE_ANNIVERSARY -> "领证纪念日"
    ImportantDateType.DATING_ANNIVERSARY -> "恋爱纪念日"
    else -> "结婚纪念日"
}

internal fun weddingLabel(due: DueReminder): String = when {
    due.isSelfEntry -> "你和${due.partnerName ?: ""}"
    due.partnerIsSelf -> "你和${due.name}"
    // Titles are used only when both partners have one; otherwise the partner is appended only if
    // partnerName is non-null.
    due.title != null && due.partnerTitle != null -> "${due.title}${due.partnerTitle}"
    else -> "${due.name}${if (due.partnerName != null) "和${due.partnerName}" else ""}"
}
