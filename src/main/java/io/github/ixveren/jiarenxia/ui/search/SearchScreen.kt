package io.github.ixveren.jiarenxia.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/** 搜家人：按姓名、称呼或拼音（首字母）找人，点结果打开其详情。 */
@Composable
fun SearchScreen(
    onOpenPerson: (String) -> Unit,
    onBack: () -> Unit,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            TextField(
                value = ui.query, onValueChange = viewModel::onQuery, placeholder = { Text("姓名、称呼或拼音") },
                singleLine = true, modifier = Modifier.weight(1f).testTag("search_query"),
            )
        }
        if (ui.query.isNotBlank() && ui.results.isEmpty()) Text("没有找到", Modifier.padding(16.dp))
        LazyColumn {
            items(ui.results, key = { it.person.id }) { o ->
                Text(
                    if (o.person.isSelf) "我 · ${o.person.name}" else "${o.displayTitle} · ${o.person.name}",
                    Modifier.fillMaxWidth().clickable { onOpenPerson(o.person.id) }.padding(vertical = 12.dp),
                )
            }
        }
    }
}
