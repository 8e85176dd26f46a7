package io.github.ixveren.jiarenxia.data.backup

/**
 * Delegates entirely to snapshotTables and adds no filtering of its own.
 */
suspend fun BackupManager.localMergeSnapshot(): BackupManager.TableSnapshot = snapshotTables()
