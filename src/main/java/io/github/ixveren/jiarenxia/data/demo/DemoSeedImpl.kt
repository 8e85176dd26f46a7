/*
 * Restores a role-specific demo backup from the app's assets into the local database through
 * BackupManager and remembers which role was loaded. seedIfEmpty guards seeding with the
 * package-name check and an empty person table, while resetDemo clears existing data first; both
 * then go through seed. Unknown role keys fall back to the default role for display names, asset
 * names and the remembered role.
 */
package io.github.ixveren.jiarenxia.data.demo

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.ixveren.jiarenxia.data.FamilyRepository
import io.github.ixveren.jiarenxia.data.backup.BackupManager
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.ClearAllDataUseCase
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 演示包（assets 里按角色各一份、用 [DEMO_PASSWORD] 加密的备份）灌入本机。
 *
 * 启动时只有演示版（包名 [DEMO_PACKAGE]）才灌入；「恢复演示数据」由用户确认，各版都换成演示家庭。
 */
@Singleton
class DemoSeedImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    repository: FamilyRepository,
    private val backup: BackupManager,
    settings: SettingsRepository,
    private val clearAll: ClearAllDataUseCase,
    private val db: AppDatabase,
) : DemoSeed {

    /** 当前演示身份；灌入成功后更新。 */
    @Volatile private var currentRole = DEFAULT_ROLE

    private val isDemoBuild: Boolean get() = context.packageName == DEMO_PACKAGE

    override suspend fun seedIfEmpty(role: String): Boolean {
        // The || stops before touching the database on a non-demo build; on a demo build, any
        // existing person also blocks seeding.
        if (!isDemoBuild || db.personDao().count() > 0) return false
        return seed(role)
    }

    override suspend fun resetDemo(role: String): Boolean {
        // 快速存档留着：重演只换家庭数据。
        clearAll.run(keepSnapshots = true)
        return seed(role)
    }

    override fun displayName(): String = displayNameFor(currentRole)

    /**
     * An unknown key such as "guest" falls back to the default role's entry.
     */
    override fun displayNameFor(role: String): String = (ROLES[role] ?: ROLES.getValue(DEFAULT_ROLE)).first

    override fun assetFor(role: String): String = (ROLES[role] ?: ROLES.getValue(DEFAULT_ROLE)).second

    /** 读包失败或恢复失败都返回 false，不让启动流程崩掉。 */
    private suspend fun seed(role: String): Boolean = runCatching {
        // use closes the asset stream whether inspect succeeds or throws, and getOrThrow turns a
        // failed result into an exception that runCatching reports as false.
        val plan = context.assets.open(assetFor(role)).use { backup.inspect(it, DEMO_PASSWORD.toCharArray()).getOrThrow() }
        backup.restore(plan).getOrThrow()
        // Set only after restore succeeds; an unknown role loaded the default asset, so it is
        // recorded as the default role to keep displayName consistent with the data.
        currentRole = if (role in ROLES) role else DEFAULT_ROLE
    }.isSuccess

    companion object {
        const val DEMO_PACKAGE = "com.jiarenxia.app.demo"
        const val DEMO_PASSWORD = "test1234"
        private const val DEFAULT_ROLE = "bride"

        /** 角色 → (显示名, 演示包资源名)。 */
        private val ROLES = mapOf(
            "bride" to ("新娘" to "demo_bride.jrxb"),
            "groom" to ("新郎" to "demo_groom.jrxb"),
        )
    }
}
