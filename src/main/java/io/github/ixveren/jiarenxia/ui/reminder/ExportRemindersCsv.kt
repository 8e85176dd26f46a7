/*
 * Writes the reminders in the pending date range as CSV to the chosen URI, then reports the row
 * count in a snackbar.
 */
package io.github.ixveren.jiarenxia.ui.reminder

import android.content.Context
import android.net.Uri

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import java.time.LocalDate

/**
 * 把所选范围导出为 CSV 写入用户选定的 [uri]，并提示导出结果。
 * 若当时未选范围（[pendingRange] 为空）直接返回。
 */
internal suspend fun exportRemindersCsv(
    pendingRange: MutableState<Triple<LocalDate, LocalDate, Boolean>?>,
    viewModel: ReminderViewModel,
    context: Context,
    uri: Uri,
    snackbarHostState: SnackbarHostState,
) {
    // The Boolean in the Triple is the include-overdue flag passed to the builder.
    val (start, end, includeOverdue) = pendingRange.value ?: return
    val result = viewModel.buildRemindersCsv(start, end, includeOverdue)
    // If openOutputStream returns null, nothing is written, but the snackbar below still shows.
    context.contentResolver.openOutputStream(uri)?.use {
        // The bytes are UTF-8 with no byte-order mark.
        it.write(result.csv.toByteArray(Charsets.UTF_8))
    }
    // With 3 rows the message reads 已导出表格（3 条）, and with 0 rows it says only the header was
    // exported.
    snackbarHostState.showSnackbar(
        if (result.rowCount == 0) "所选范围内没有内容，已导出表头" else "已导出表格（${result.rowCount} 条）"
    )
}
