package io.github.ixveren.jiarenxia.ui.person

import io.github.ixveren.jiarenxia.domain.SharedParents
import io.github.ixveren.jiarenxia.domain.SiblingLineage

/**
 * 血缘块各节点交互回调。
 */
class LineageCallbacks(
    val onLineage: (SiblingLineage) -> Unit = {},
    val onSharedParents: (SharedParents) -> Unit = {},
    val onPickFather: (String) -> Unit = {},
    val onFatherUnsure: () -> Unit = {},
    val onLinkFather: (Boolean) -> Unit = {},
    val onPickMother: (String) -> Unit = {},
    val onMotherUnsure: () -> Unit = {},
    val onLinkMother: (Boolean) -> Unit = {},
    val onMiddle: (String) -> Unit = {},
    val onMiddleNone: () -> Unit = {},
    val onTitleOnlyText: (String) -> Unit = {},
)
