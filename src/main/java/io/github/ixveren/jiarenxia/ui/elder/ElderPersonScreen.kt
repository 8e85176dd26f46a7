package io.github.ixveren.jiarenxia.ui.elder

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * 长辈版的家人页：大字称谓、正在用的电话（一键打电话）、阳历/农历生日倒计时。
 */
@Composable
fun ElderPersonScreen(onBack: () -> Unit, viewModel: ElderPersonViewModel = hiltViewModel()) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    Scaffold { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            item { IconButton(onClick = onBack, content = backIcon) }
            if (ui.invalid) {
                item { Text("找不到这位家人", style = MaterialTheme.typography.headlineSmall) }
                return@LazyColumn
            }
            item {
                Text(ui.label, style = MaterialTheme.typography.headlineLarge)
                if (ui.hasTitle) Text(ui.name, style = MaterialTheme.typography.headlineSmall)
            }
            if (ui.phones.isNotEmpty()) item { Text("电话", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(top = 20.dp)) }
            items(ui.phones) { p ->
                Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(p.number, style = MaterialTheme.typography.headlineSmall)
                        if (p.isPrimary) Text("常用", style = MaterialTheme.typography.titleMedium)
                    }
                    Button(onClick = { dial(context, p.number) }, content = callButtonText)
                }
            }
            if (ui.birthdays.isNotEmpty()) item { Text("生日", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(top = 20.dp)) }
            items(ui.birthdays) { b ->
                Column(Modifier.padding(vertical = 8.dp)) {
                    Text(b.text, style = MaterialTheme.typography.headlineSmall)
                    b.countdown?.let { Text(it, style = MaterialTheme.typography.titleLarge) }
                }
            }
            item(content = spacerItem)
        }
    }
}
