package io.github.ixveren.jiarenxia.ui.mine

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/**
 * 「我的」Tab：本人资料入口与各设置入口。
 */
@Composable
fun MineScreen(
    onOpenPerson: (String) -> Unit,
    onDataManage: () -> Unit,
    onAppearance: () -> Unit,
    onModules: () -> Unit,
    onAbout: () -> Unit,
    onBack: () -> Unit,
    viewModel: MineViewModel = hiltViewModel(),
) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    BackHandler(onBack = onBack)
    // 逐条收消息：清空消息不会打断正在显示的 Snackbar。
    LaunchedEffect(viewModel) {
        viewModel.ui.map { it.message }.distinctUntilChanged().filterNotNull().collect { m ->
            viewModel.onMessageShown()
            snackbar.showSnackbar(m)
        }
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Text("我的", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(16.dp))
            val self = ui.self
            Entry(
                title = self?.name ?: "还没有建档",
                sub = if (self != null) "查看我的资料" else null,
                onClick = { self?.let { onOpenPerson(it.id) } },
            )
            HorizontalDivider()
            val last = ui.lastBackupAt?.let {
                "上次备份：" + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(it))
            } ?: "还没有备份过"
            Entry("数据管理", "备份、恢复与清空 · $last", onDataManage)
            Entry("外观", "主题、风格与字号", onAppearance)
            Entry("功能模块", if (ui.elderMode) "长辈版已开" else "长辈版、喜字贺词等", onModules)
            Entry("关于", "版本与更新", onAbout)
        }
    }
}

@Composable
private fun Entry(title: String, sub: String?, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        sub?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}
