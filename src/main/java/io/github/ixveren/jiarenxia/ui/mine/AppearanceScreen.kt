package io.github.ixveren.jiarenxia.ui.mine

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.ixveren.jiarenxia.data.settings.MAX_FONT_SCALE_FACTOR
import io.github.ixveren.jiarenxia.data.settings.MIN_FONT_SCALE_FACTOR
import io.github.ixveren.jiarenxia.data.settings.ThemeMode
import io.github.ixveren.jiarenxia.data.settings.WidgetThemeMode
import io.github.ixveren.jiarenxia.ui.theme.JrxStyle

/** 字号档位（MIN_FONT_SCALE_FACTOR 0.85 … MAX_FONT_SCALE_FACTOR 1.6）。 */
private val FONT_STEPS = listOf(MIN_FONT_SCALE_FACTOR, 1.0f, 1.15f, 1.3f, 1.45f, MAX_FONT_SCALE_FACTOR)

/**
 * 外观：深浅色、视觉风格、字号与桌面小组件主题。改动即存，MainActivity 随设置实时生效。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AppearanceScreen(onBack: () -> Unit, viewModel: MineViewModel = hiltViewModel()) {
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    Scaffold(topBar = { SettingsBar("外观", onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            Section("深浅色")
            FlowRow {
                ThemeMode.entries.forEach { m ->
                    Choice(
                        when (m) { ThemeMode.LIGHT -> "浅色"; ThemeMode.DARK -> "深色"; ThemeMode.SYSTEM -> "跟随系统" },
                        ui.themeMode == m,
                    ) { viewModel.setThemeMode(m) }
                }
            }
            Section("风格")
            FlowRow {
                JrxStyle.entries.forEach { s ->
                    Choice(if (s == JrxStyle.JIASHU) "家书" else "经典", ui.themeStyle == s) { viewModel.setThemeStyle(s) }
                }
            }
            Section("字号")
            FlowRow {
                FONT_STEPS.forEach { f ->
                    Choice("${f}×", ui.fontScaleFactor == f) { viewModel.setFontScaleFactor(f) }
                }
            }
            Text("示例文字：家人侠", style = MaterialTheme.typography.bodyLarge)
            Section("桌面小组件")
            FlowRow {
                WidgetThemeMode.entries.forEach { m ->
                    Choice(
                        when (m) { WidgetThemeMode.SYSTEM -> "小组件跟随系统"; WidgetThemeMode.LIGHT -> "小组件浅色"; WidgetThemeMode.DARK -> "小组件深色" },
                        ui.widgetThemeMode == m,
                    ) { viewModel.setWidgetThemeMode(m) }
                }
            }
        }
    }
}

@Composable
internal fun Section(title: String) {
    Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp, bottom = 4.dp))
}

@Composable
private fun Choice(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) }, modifier = Modifier.padding(end = 6.dp))
}
