package io.github.ixveren.jiarenxia.ui.share

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.ixveren.jiarenxia.ui.tap.TapViewModel

/**
 * 共享中心（家庭页「共享」）：碰一碰、把家人做成共享文件、导入别人共享的文件。
 */
@Composable
fun ShareConnectScreen(
    onTap: (kind: Int) -> Unit,
    onShareFile: () -> Unit,
    onImportFile: (Uri) -> Unit,
    onBack: () -> Unit,
) {
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(onImportFile)
    }
    Scaffold { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            TextButton(onClick = onBack) { Text("返回") }
            Text("家人共享", style = MaterialTheme.typography.headlineSmall)
            Text("两台手机背贴背，把两家的家人合到一起。")
            Button(onClick = { onTap(TapViewModel.KIND_SPOUSE.toInt()) }) { Text("夫妻碰一碰") }
            OutlinedButton(onClick = { onTap(TapViewModel.KIND_RELATIVES.toInt()) }) { Text("亲戚碰一碰") }
            Text("不在身边时，把家人做成加密文件发给对方。")
            Button(onClick = onShareFile) { Text("分享家人文件") }
            OutlinedButton(onClick = { picker.launch(arrayOf("*/*")) }) { Text("导入共享文件") }
        }
    }
}
