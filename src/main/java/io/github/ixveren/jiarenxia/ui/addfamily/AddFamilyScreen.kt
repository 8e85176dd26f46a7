/*
 * Quick add-family screen. It renders the entries from AddFamilyViewModel as a tappable list. An
 * enabled entry calls onAdd with its resolved anchor, role names and candidate anchors. A disabled
 * entry instead calls onAdd with the missing-hint anchor and roles, so the user first adds the
 * missing member. onboarding hides the back button and shows a finish button.
 */
package io.github.ixveren.jiarenxia.ui.addfamily

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * 快捷添加家人：按已有成员给出入口（父亲、母亲、配偶、子女……）。
 * 可用入口带着关联人与称谓去新建页；不可用的入口显示提示，点它先去补上缺的那位。
 * [onboarding] 为建档引导时显示「先到这里」。
 */
@Composable
fun AddFamilyScreen(
    onboarding: Boolean,
    onAdd: (anchorId: String, roles: List<String>, anchors: List<String>) -> Unit,
    onDone: () -> Unit,
    viewModel: AddFamilyViewModel = hiltViewModel(),
) {
    val ui by viewModel.uiState.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // There is no back button during onboarding; leaving happens through the bottom button
            // instead.
            if (!onboarding) TextButton(onClick = onDone) { Text("返回") }
            Text(if (onboarding) "添加几位家人" else "添加家人", style = MaterialTheme.typography.titleLarge)
        }
        // While loading, nothing else is drawn, including the onboarding finish button.
        if (ui.loading) { Text("加载中…"); return@Column }
        LazyColumn(Modifier.weight(1f)) {
            items(ui.entries) { e ->
                Column(
                    Modifier.fillMaxWidth().clickable {
                        // The enabled path passes the candidate anchors. The disabled path
                        // converts the hint roles to names and passes no candidates.
                        if (e.enabled) onAdd(e.resolvedAnchorId, e.roleNames, e.candidateAnchorIds)
                        else onAdd(e.missingHintAnchorId, e.missingHintRoles.map { it.name }, emptyList())
                    }.padding(vertical = 12.dp),
                ) {
                    // A trailing arrow marks entries that lead to more options or another anchor.
                    Text(if (e.isMore || e.isOtherAnchor) "${e.label} ›" else e.label, style = MaterialTheme.typography.titleMedium)
                    // A hint is shown only for disabled entries that have a message.
                    if (!e.enabled) e.missingHintMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }
        // Gives onboarding users a way to stop adding members.
        if (onboarding) Button(onClick = onDone, modifier = Modifier.fillMaxWidth()) { Text("先到这里") }
    }
}
