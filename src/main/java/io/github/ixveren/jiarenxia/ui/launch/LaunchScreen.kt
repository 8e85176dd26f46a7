/*
 * Shows the brand figure, the app name, a tagline and a start button. Where to go next is decided
 * only when the button is tapped. The tap launches a coroutine on Dispatchers.Main.immediate,
 * queries the view model, and calls exactly one of the three navigation callbacks.
 */
package io.github.ixveren.jiarenxia.ui.launch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 启动页：品牌剪影 + 「开始」。已有本人进主页；没看过引导先看引导，否则进欢迎页。
 */
@Composable
fun LaunchScreen(
    onMain: () -> Unit,
    onIntro: () -> Unit,
    onWelcome: () -> Unit,
    viewModel: LaunchViewModel = hiltViewModel(),
) {
    // 决定去向要读库与设置；读完在主线程导航。
    val scope = rememberCoroutineScope { Dispatchers.Main.immediate }
    // Everything is centered both ways inside 32dp of padding; the spacers fix the gaps between
    // the brand, the texts and the button.
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        LaunchBrand.brandFigure()
        Spacer(Modifier.height(16.dp))
        Text("家人侠", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(8.dp))
        Text("记住家人的大事小事", style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(32.dp))
        // Each tap launches a new coroutine. The view model checks therefore run at tap time, not
        // during composition.
        Button(onClick = {
            scope.launch {
                // Order matters: an existing self goes to main even if the intro was never seen.
                // With no self, an unseen intro goes to onIntro, and a seen intro goes to
                // onWelcome.
                when {
                    viewModel.hasSelf() -> onMain()
                    !viewModel.introSeen() -> onIntro()
                    else -> onWelcome()
                }
            }
        }) { Text("开始") }
    }
}
