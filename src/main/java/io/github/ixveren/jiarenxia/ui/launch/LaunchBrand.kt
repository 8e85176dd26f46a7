/*
 * Supplies the launch splash's brand image as a composable lambda that draws a fixed 96 dp
 * drawable centred in a Box.
 */
package io.github.ixveren.jiarenxia.ui.launch

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import io.github.ixveren.jiarenxia.R

object LaunchBrand {
  /**
   * Being a lambda value, it is called as brandFigure() from inside the caller's own composition,
   * and internal keeps it within this module.
   */
  internal val brandFigure: @Composable (() -> Unit) = {
        Box(modifier = Modifier, contentAlignment = Alignment.Center) {
          // 启动闪屏默认图标：品牌剪影
          Image(
            painter = painterResource(id = R.drawable.ic_brand_figure),
            contentDescription = "家人侠",
            modifier = Modifier.size(96.dp),
          )
        }
      }
}
