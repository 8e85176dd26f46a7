/*
 * Provides the small form controls used by the task editor: conversion between minutes past
 * midnight and HH:mm text, text fields for a date and for a time of day, and radio and checkbox
 * items that are clickable across the whole row. Both text fields keep the typed text locally and
 * call back only once it parses. They remember the last value they reported, so when the parent
 * passes that same value back, the user's typing is not overwritten, while a different value from
 * outside still replaces the text.
 */
package io.github.ixveren.jiarenxia.ui.task

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.time.LocalDate

/** 分钟数（从 0 点起）→「HH:mm」。 */
fun minuteText(minute: Int): String = "%02d:%02d".format(minute / 60, minute % 60)

/** 「HH:mm」→ 分钟数；读不出为 null。 */
fun parseMinute(text: String): Int? {
    // Splits on either an ASCII or a full-width colon, so "7:30" and "07：30" both give two parts;
    // any other number of parts is treated as unreadable.
    val parts = text.trim().split(':', '：')
    if (parts.size != 2) return null
    val h = parts[0].toIntOrNull() ?: return null
    val m = parts[1].toIntOrNull() ?: return null
    // Both parts are range-checked before they are combined: "8:5" gives 8*60+5 = 485, which
    // minuteText prints back as 08:05, while "24:00" or "12:60" give null.
    return if (h in 0..23 && m in 0..59) h * 60 + m else null
}

/**
 * 日期输入框（yyyy-MM-dd）：写成合法日期时回调；[nullable] 时清空回调 null。
 */
@Composable
fun DateField(
    label: String,
    date: LocalDate?,
    onDate: (LocalDate?) -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    nullable: Boolean = false,
) {
    // Raw typed text, kept even when it is not yet a valid date so that partial input stays on
    // screen.
    var text by remember { mutableStateOf(date?.toString().orEmpty()) }
    // Last date seen from the parent or sent to it, compared with date on each composition to tell
    // outside changes apart from echoes of this field's own callback.
    var last by remember { mutableStateOf(date) }
    // 外部改了日期（如选了已有成员）时重写输入框；自己回调出去的不重写，以免打断输入。
    if (date != last) {
        last = date
        text = date?.toString().orEmpty()
    }
    // Unparsable input only updates text and returns before the callback. Blank input reports null
    // only when nullable; otherwise it fails LocalDate.parse and is ignored. last is set before
    // onDate, so the echoed date matches and the text is left alone.
    OutlinedTextField(
        value = text,
        onValueChange = { v ->
            text = v
            val d = if (v.isBlank() && nullable) null else runCatching { LocalDate.parse(v.trim()) }.getOrNull() ?: return@OutlinedTextField
            last = d
            onDate(d)
        },
        label = { Text(label) },
        placeholder = { Text("2025-01-31") },
        singleLine = true,
        modifier = modifier,
    )
}

/**
 * 时刻输入框（HH:mm）：写成合法时刻时回调分钟数；清空时回调 null。
 */
@Composable
fun MinuteField(
    label: String,
    minute: Int?,
    onMinute: (Int?) -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    var text by remember { mutableStateOf(minute?.let(::minuteText).orEmpty()) }
    var last by remember { mutableStateOf(minute) }
    // Same outside-change check as DateField: a new minute from the parent rewrites the text as
    // HH:mm.
    if (minute != last) {
        last = minute
        text = minute?.let(::minuteText).orEmpty()
    }
    // Blank input always reports null here; anything else must pass parseMinute. Typing 8:00
    // reports 480 and keeps "8:00" on screen, because the echoed 480 equals last and is not
    // reformatted to 08:00.
    OutlinedTextField(
        value = text,
        onValueChange = { v ->
            text = v
            val m = if (v.isBlank()) null else parseMinute(v) ?: return@OutlinedTextField
            last = m
            onMinute(m)
        },
        label = { Text(label) },
        placeholder = { Text("08:00") },
        singleLine = true,
        modifier = modifier,
    )
}

/** 单选一项：圆点连同文字整行可点。 */
@Composable
fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // The Row carries the selectable semantics and the click, so the RadioButton gets onClick =
    // null and tapping the label selects as well.
    Row(Modifier.selectable(selected = selected, onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = null)
        Text(label)
    }
}

/** 勾选一项：方框连同文字整行可点。 */
@Composable
fun CheckRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Same pattern with toggleable: the Row reports the new checked value, and the Checkbox only
    // draws it.
    Row(Modifier.toggleable(value = checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = null)
        Text(label)
    }
}
