/*
 * Exposes the current database tables as a spouse-merge snapshot.
 */
package io.github.ixveren.jiarenxia.data.backup

import io.github.ixveren.jiarenxia.domain.merge.SpouseMerge

suspend fun BackupManager.localMergeSnapshot(): SpouseMerge.Snapshot = snapshotTables()
