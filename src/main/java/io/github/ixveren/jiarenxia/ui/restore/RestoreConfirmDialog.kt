/*
 * Before restoring, shows the backup's owner name and its counts of people, relationships and
 * birthdays. Every button routes to RestoreFlow: confirm restores, while cancel or a tap outside
 * dismisses. 这不是我, which calls notMe, is offered only when the backup names a self person. A
 * warning line appears when step.overwrites is set.
 */
package io.github.ixveren.jiarenxia.ui.restore

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** 恢复前的确认框：欢迎页与数据页共用。 */
@Composable
fun RestoreConfirmDialog(step: RestoreStep.Confirm, restore: RestoreFlow) {
    val sum = step.summary
    AlertDialog(
        onDismissRequest = restore::dismiss,
        title = { Text("恢复这份备份？") },
        text = {
            Column {
                sum.selfName?.let { Text("本人：$it") }
                Text("家人 ${sum.persons} 位，关系 ${sum.relationships} 条，生日 ${sum.birthdays} 个")
                if (step.overwrites) Text("恢复会覆盖本机现有资料。")
            }
        },
        confirmButton = { TextButton(onClick = restore::confirm) { Text("恢复") } },
        dismissButton = {
            Column {
                if (sum.selfName != null) TextButton(onClick = restore::notMe) { Text("这不是我") }
                TextButton(onClick = restore::dismiss) { Text("取消") }
            }
        },
    )
}
