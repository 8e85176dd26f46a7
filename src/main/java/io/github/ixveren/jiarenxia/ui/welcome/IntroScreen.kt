/*
 * Shows the first-run introduction: a heading, one titled block for each entry in introPoints, and
 * a button. The button records through the view model that the intro has been seen, then hands
 * control back through onDone.
 */
package io.github.ixveren.jiarenxia.ui.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/** 引导要点：标题 to 描述。 */
private val introPoints = listOf(
    "家人一张谱" to "记下每位家人和彼此的关系，称呼自动算好。",
    "大事不忘" to "生日、纪念日、保险到期等家事，提前提醒。",
    "常联系" to "给想常联系的家人定个计划，到期提醒打个电话。",
    "数据在本机" to "资料只存在这台手机上，可加密备份与恢复。",
)

/**
 * 引导页：列出几条要点，点「知道了」记为看过。
 */
@Composable
fun IntroScreen(
    onDone: () -> Unit,
    viewModel: IntroViewModel = hiltViewModel(),
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("欢迎使用家人侠", style = MaterialTheme.typography.headlineSmall)
        introPoints.forEach { (title, desc) ->
            Column {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Text(desc, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // markSeen is called before onDone, so the seen flag is requested before the caller
        // navigates away from this screen.
        Button(onClick = {
            viewModel.markSeen()
            onDone()
        }) { Text("知道了") }
    }
}
