package io.github.ixveren.jiarenxia.ui.tap

import io.github.ixveren.jiarenxia.domain.merge.FamilyMerge

/**
 * 家人合并结果计算：本库侧、对方侧与本人 id；锚点为 peerAnchor 并上人工指定，
 * 带入已知映射，已批准与取对方集合取快照。
 */
internal fun TapViewModel.computeRelMergeResult(
    local: FamilyMerge.Side,
    remote: FamilyMerge.Side,
    selfId: String,
): FamilyMerge.Result = FamilyMerge.plan(
    FamilyMerge.Request(
        local = local,
        remote = remote,
        localSelfId = selfId,
        anchors = relPeerAnchor + relManual,
        knownMap = relKnownMap,
        approved = relApproved.toSet(),
        takeRemote = relTakeRemote.toSet(),
        remoteAnchor = relRemoteAnchor,
    ),
)
