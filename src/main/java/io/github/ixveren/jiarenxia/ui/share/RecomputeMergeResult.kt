/*
 * Reruns the family merge planner for the remote file against a given local side, passing every
 * merge choice the view model currently holds.
 */
package io.github.ixveren.jiarenxia.ui.share

import io.github.ixveren.jiarenxia.data.backup.RestorePlan
import io.github.ixveren.jiarenxia.domain.merge.FamilyMerge

/**
 * Anchors are the base ones plus manual ones; approved and take-remote pairs become sets, so
 * duplicate pairs collapse.
 */
internal fun recomputeMergeResult(local: FamilyMerge.Side, model: ShareImportViewModel, file: RestorePlan): FamilyMerge.Result = FamilyMerge.plan(
    FamilyMerge.Request(
        local = local,
        remote = model.backup.familySideOf(file),
        remoteSelfId = model.mergeSelfId,
        anchors = model.mergeBaseAnchors + model.mergeManual,
        knownMap = model.mergeKnownMap,
        approvedPairs = model.mergeApproved.toSet(),
        remoteTakePairs = model.mergeTakeRemote.toSet(),
        bridge = model.mergeBridge,
    )
)
