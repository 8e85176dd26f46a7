/*
 * Maps the side returned by ringSideOf, given the person and the id lookup map, to a theme color,
 * or to null when no ring should be drawn.
 */
package io.github.ixveren.jiarenxia.ui.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import io.github.ixveren.jiarenxia.domain.AvatarSide
import io.github.ixveren.jiarenxia.domain.PersonOverview
import io.github.ixveren.jiarenxia.domain.ringSideOf
import io.github.ixveren.jiarenxia.ui.theme.LocalJrxColors

/** 头像光环颜色：按方位取色；子女与自己用印章色；NONE 不描环 */
@Composable
fun ringColorOf(o: PersonOverview, byId: Map<String, PersonOverview>): Color? {
    val jrx = LocalJrxColors.current
    return when (ringSideOf(o, byId)) {
        AvatarSide.PATERNAL -> jrx.paternal
        AvatarSide.MATERNAL -> jrx.maternal
        AvatarSide.SPOUSE -> jrx.spouseSide
        // Children and self share the seal color, so their rings look the same.
        AvatarSide.CHILDREN, AvatarSide.SELF -> jrx.seal
        AvatarSide.NONE -> null
    }
}
