/*
 * Picks a rounded Material icon vector for a relation role, with no state or side effects.
 */
package io.github.ixveren.jiarenxia.ui.designsystem

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Man
import androidx.compose.material.icons.rounded.Woman
import androidx.compose.ui.graphics.vector.ImageVector
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.RelationRole

/**
 * 关系角色图标。
 * 配偶角色统一用 ♥，其余按性别用男/女人像。
 */
fun roleIcon(role: RelationRole): ImageVector = when (role) {
    // The spouse check runs first, so HUSBAND and WIFE always get the heart. In the other branch,
    // any gender other than FEMALE gets the man figure.
    RelationRole.HUSBAND, RelationRole.WIFE -> Icons.Rounded.Favorite
    else -> if (role.gender == Gender.FEMALE) Icons.Rounded.Woman else Icons.Rounded.Man
}
