/*
 * Saves the whole database as one file per snapshot under the app's files directory and reads
 * snapshots back, handing export, inspect and restore to BackupManager. Each file name carries the
 * save time in milliseconds and the person count, so list() rebuilds Snapshot values from names
 * alone without opening any file. save() and restore() both take their password from deviceKey(),
 * which creates the key file on first use; clear() removes the snapshots but not that key.
 */
package io.github.ixveren.jiarenxia.data.backup

import android.content.Context
import android.util.Base64
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.SecureRandom
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 快速存档（测试工具）：整库导出成 files/quick_snapshots/ 下的 `.jrxb`。
 *
 * 密码是本机首次存档时生成的随机密钥（no_backup 目录），所以存档只能在本机读回；
 * 别的设备拷来的存档解不开，复原时报 [RestoreResult.NotFromThisDevice]。
 */
@Singleton
class QuickSnapshotStore @Inject constructor(
    @ApplicationContext private val context: Context,
    db: AppDatabase,
    private val backup: BackupManager,
) {
    /** [id] 即存档时刻（毫秒）；[persons] 为存档里的人数。 */
    data class Snapshot(val id: String, val createdAt: Long, val persons: Int)

    /**
     * Ok only when both inspect and restore succeed; NotFromThisDevice only when inspect reports a
     * wrong password; Failed covers everything else, including no file matching the id.
     */
    sealed interface RestoreResult {
        data class Ok(val persons: Int, val hasSelf: Boolean) : RestoreResult
        data object NotFromThisDevice : RestoreResult
        data object Failed : RestoreResult
    }

    private val dir: File get() = File(context.filesDir, "quick_snapshots")

    suspend fun save(): Result<Snapshot> = runCatching {
        val bytes = ByteArrayOutputStream()
        val summary = backup.export(bytes, deviceKey())
        val now = System.currentTimeMillis()
        withContext(Dispatchers.IO) {
            dir.mkdirs()
            // The name is time-persons plus the extension, e.g. 1234-5.jrxb, and list() and
            // restore() depend on exactly this layout.
            File(dir, "$now-${summary.persons}$EXT").writeBytes(bytes.toByteArray())
        }
        Snapshot(now.toString(), now, summary.persons)
    }

    /** 新的在前。 */
    suspend fun list(): List<Snapshot> = withContext(Dispatchers.IO) {
        dir.listFiles().orEmpty().mapNotNull { f ->
            val parts = f.name.removeSuffix(EXT).split('-')
            // A file whose name does not split into a numeric time and a numeric count, e.g.
            // notes.txt, is skipped instead of failing the whole list.
            val at = parts.getOrNull(0)?.toLongOrNull() ?: return@mapNotNull null
            val persons = parts.getOrNull(1)?.toIntOrNull() ?: return@mapNotNull null
            Snapshot(at.toString(), at, persons)
        }.sortedByDescending { it.createdAt }
    }

    suspend fun restore(id: String): RestoreResult {
        // Matching on the id followed by a dash keeps id 12 from picking up 123-4.jrxb.
        val file = withContext(Dispatchers.IO) { dir.listFiles().orEmpty().firstOrNull { it.name.startsWith("$id-") } }
            ?: return RestoreResult.Failed
        val plan = file.inputStream().use { backup.inspect(it, deviceKey()) }.getOrElse { e ->
            return if ((e as? BackupException)?.error == BackupError.WrongPassword) RestoreResult.NotFromThisDevice
            else RestoreResult.Failed
        }
        return runCatching { backup.restore(plan).getOrThrow() }.fold(
            onSuccess = { RestoreResult.Ok(plan.summary.persons, plan.summary.selfName != null) },
            onFailure = { RestoreResult.Failed },
        )
    }

    /** 删掉全部存档（本机密钥保留）。 */
    suspend fun clear() {
        withContext(Dispatchers.IO) { dir.deleteRecursively() }
    }

    private suspend fun deviceKey(): CharArray = withContext(Dispatchers.IO) {
        val f = File(context.noBackupFilesDir, "quick_snapshot.key")
        // The key is generated only when the file is missing, so every later save and restore
        // passes the same Base64 text of 32 random bytes as the password.
        if (!f.isFile) {
            val raw = ByteArray(32).also { SecureRandom().nextBytes(it) }
            f.writeText(Base64.encodeToString(raw, Base64.NO_WRAP))
        }
        f.readText().toCharArray()
    }

    private companion object {
        const val EXT = ".jrxb"
    }
}
