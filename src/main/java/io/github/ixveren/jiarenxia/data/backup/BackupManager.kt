/*
 * Moves the whole local dataset between the database, the avatar folder and portable zip bytes.
 * Exports read every table into a RestorePlan with readAll, optionally cut down by scopedTo,
 * serialise it with zipOf and, for files, encrypt it. inspect runs the reverse, producing a
 * RestorePlan that restore, importShare or the merge helpers consume. Imports stage avatars in
 * tmpDir, and insertPlanTables fixes the order in which tables are filled.
 */
package io.github.ixveren.jiarenxia.data.backup

import android.content.Context
import androidx.room.withTransaction
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.ixveren.jiarenxia.data.db.AppDatabase
import io.github.ixveren.jiarenxia.data.db.HomeVisitMemberEntity
import io.github.ixveren.jiarenxia.data.db.HomeVisitPlanEntity
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository
import io.github.ixveren.jiarenxia.domain.merge.FamilyMerge
import io.github.ixveren.jiarenxia.domain.merge.SpouseMerge
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * 备份、共享与碰一碰的读写入口：库表 + 头像 ⇄ backup.json + avatars/ 的 zip（[BackupJson]），
 * 落盘时再用 [BackupCrypto] 按密码加密成 `.jrxb`。
 */
@Singleton
class BackupManager @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val db: AppDatabase,
    internal val settings: SettingsRepository,
) {
    /** 头像目录：files/avatars，人员行里存 `avatars/<文件名>`。 */
    internal val avatarDir: File get() = File(context.filesDir, "avatars")

    /** 恢复 / 共享导入时暂存新头像的目录，写库成功后整体换成 [avatarDir]。 */
    internal val tmpDir: File get() = File(context.filesDir, "avatars.incoming")

    /** 全量备份：全部表、设置与头像，按 [password] 加密写入 [out]。 */
    suspend fun export(out: OutputStream, password: CharArray): BackupSummary = withContext(Dispatchers.IO) {
        // Settings are included only in this full backup; exportShare and exportTapPayload both
        // pass withSettings = false.
        val zip = zipOf(readAll(withSettings = true), purpose = "backup")
        out.write(BackupCrypto.encrypt(zip, password))
        out.flush()
        // readAll leaves a zero summary, so the summary returned is parsed back out of the zip
        // just written and matches the file's actual contents.
        BackupJson.parsePlan(zip).summary
    }

    /** 共享：只带 [selected] 这些人及他们之间的关系、电话、日期与头像；[selfId] 记为分享者。 */
    suspend fun exportShare(
        out: OutputStream,
        password: CharArray,
        selfId: String,
        selected: Set<String>,
    ): BackupSummary = withContext(Dispatchers.IO) {
        // scopedTo keeps only people, phones, relationships, dates, preferences and avatars. Every
        // other table takes RestorePlan's defaults, and settings are left out.
        val zip = zipOf(readAll(withSettings = false).scopedTo(selected), purpose = "share", sharedBy = selfId)
        out.write(BackupCrypto.encrypt(zip, password))
        out.flush()
        BackupJson.parsePlan(zip).summary
    }

    /**
     * 碰一碰载荷：不加密、不带头像的 zip；[origins] 记为各人的来源 id，[scope] 为 null 时带全家。
     */
    suspend fun exportTapPayload(origins: Map<String, String>, scope: Set<String>?): ByteArray =
        withContext(Dispatchers.IO) {
            val all = readAll(withSettings = false)
            // Avatars are emptied whether or not a scope is given, so a tap payload never carries
            // image bytes.
            val plan = (if (scope == null) all else all.scopedTo(scope)).copy(avatars = emptyMap())
            // Returned without encryption or a password.
            zipOf(plan, purpose = "tap", personOrigins = origins)
        }

    /** 解密并解析；失败时 Result 里是 [BackupException]。 */
    suspend fun inspect(input: InputStream, password: CharArray): Result<RestorePlan> = withContext(Dispatchers.IO) {
        // The whole stream is read into memory before decryption.
        try {
            Result.success(BackupJson.parsePlan(BackupCrypto.decrypt(input.readBytes(), password)))
        } catch (e: BackupException) {
            // BackupFailure is a BackupException, so WrongPassword, NotABackup and
            // UnsupportedVersion from decrypt keep their own error here.
            Result.failure(e)
        } catch (e: Exception) {
            // Any other exception from reading, decrypting or parsing is reported as NotABackup.
            Result.failure(BackupException(BackupError.NotABackup))
        }
    }

    /** 用备份整体替换本机数据。 */
    suspend fun restore(plan: RestorePlan): Result<Unit> = withContext(Dispatchers.IO) { restoreBackup(this@BackupManager, plan) }

    /** 共享导入：替换本机数据，[selfId] 成为本人。 */
    suspend fun importShare(plan: RestorePlan, selfId: String, adoptParentIds: List<String>): Result<Unit> =
        withContext(Dispatchers.IO) { importSharePlan(plan, selfId, adoptParentIds) }

    /** 按配偶合并方案并入本机；[inTx] 在同一事务末尾执行。 */
    suspend fun importMerge(merge: SpouseMerge.MergePlan, inTx: suspend () -> Unit = {}) {
        // The import and inTx share one transaction, so a failure in either rolls both back.
        withContext(Dispatchers.IO) { db.withTransaction { importMergeTransaction(merge, inTx) } }
        // Reached only after the transaction commits, since a thrown error skips it. It runs
        // outside the IO context.
        settings.clearReminderRunState()
    }

    /** 文件一侧的配偶合并快照。 */
    fun mergeSnapshotOf(plan: RestorePlan): SpouseMerge.Snapshot = SpouseMerge.Snapshot(
        persons = plan.persons,
        phones = plan.phones,
        relationships = plan.relationships,
        dates = plan.importantDates,
        origins = plan.personOrigins,
    )

    /** 文件一侧的家族合并数据。 */
    fun familySideOf(plan: RestorePlan): FamilyMerge.Side = FamilyMerge.Side(
        persons = plan.persons,
        phones = plan.phones,
        relationships = plan.relationships,
        dates = plan.importantDates,
        prefs = plan.prefs.map { it.first },
        offsets = plan.prefs.flatMap { it.second },
    )

    fun mergeSideOf(plan: RestorePlan): FamilyMerge.Side = familySideOf(plan)

    /** 本机的人、电话、关系与日期。 */
    internal suspend fun snapshotTables(): SpouseMerge.Snapshot = SpouseMerge.Snapshot(
        persons = db.personDao().getAll(),
        phones = db.phoneNumberDao().getAll(),
        relationships = db.relationshipDao().getAll(),
        dates = db.importantDateDao().getAllDates(),
    )

    /**
     * 按依赖顺序插入 [plan] 的各表。[fullRestore] 为 false（共享导入）时只插家人、电话、关系、
     * 日期与提醒偏好；[afterRelationships] 在关系插完后执行。
     */
    internal suspend fun insertPlanTables(
        plan: RestorePlan,
        fullRestore: Boolean,
        mapPerson: (PersonEntity) -> PersonEntity,
        afterRelationships: suspend () -> Unit = {},
    ) {
        // Order follows references: people first, then their phones and relationships, then dates,
        // then each preference before its offsets.
        plan.persons.forEach { db.personDao().insert(mapPerson(it)) }
        plan.phones.forEach { db.phoneNumberDao().insert(it) }
        plan.relationships.forEach { db.relationshipDao().insert(it) }
        // The hook sees persons and relationships already inserted, but no dates yet.
        afterRelationships()
        plan.importantDates.forEach { db.importantDateDao().insert(it) }
        plan.prefs.forEach { (pref, offsets) ->
            db.reminderPreferenceDao().insert(pref)
            db.reminderOffsetDao().insertAll(offsets)
        }
        // A share import stops after preferences; the remaining tables are filled only on a full
        // restore.
        if (!fullRestore) return
        plan.customTitles.forEach { db.customTitleDao().upsert(it) }
        // Each task travels paired with its offsets; the pairs are split into two flat lists so
        // every task is inserted before any offset.
        db.familyTaskDao().insertAll(plan.tasks.map { it.first })
        db.familyTaskOffsetDao().insertAll(plan.tasks.flatMap { it.second })
        db.contactLogDao().insertAll(plan.contactLogs)
        db.contactPlanDao().insertAll(plan.contactPlans)
        db.personFactDao().insertAll(plan.personFacts)
        // Built once so the home-visit loop can test membership by set lookup.
        val personIds = plan.persons.map { it.id }.toSet()
        plan.homeVisits.forEach { v ->
            db.homeVisitPlanDao().insert(HomeVisitPlanEntity(v.id, v.intervalDays, v.createdAt, v.updatedAt))
            // Member ids for people absent from the plan are dropped. For example, members [A, X]
            // with persons {A, B} insert only A.
            db.homeVisitMemberDao().insertAll(v.memberIds.filter { it in personIds }.map { HomeVisitMemberEntity(v.id, it) })
        }
        db.pregnancyDao().insertAll(plan.pregnancies.map { it.first })
        db.pregnancyBabyDao().insertAll(plan.pregnancies.flatMap { it.second })
        db.checklistDao().insertAll(plan.checklists.map { it.first })
        db.checklistItemDao().insertAll(plan.checklists.flatMap { it.second })
        db.babyCelebrationDao().upsertAll(plan.babyCelebrations)
        db.medicationDao().upsertAll(plan.medications.map { it.first })
        db.medicationTimeDao().insertAll(plan.medications.flatMap { it.second })
        db.medicationPersonPrefsDao().upsertAll(plan.medicationPrefs)
        db.callQuestionDao().upsertAll(plan.callQuestions)
    }

    /** 共享导入事务体：清表后插入，只让 [selfId] 做本人，并补上收养的父辈关系。 */
    internal suspend fun importShareTransaction(plan: RestorePlan, selfId: String, adoptParentIds: List<String>) =
        importShareTables(plan, adoptParentIds, selfId)

    /** 把 [plan] 的头像写进 [tmpDir]（先清空）。 */
    internal fun stageAvatars(plan: RestorePlan) {
        // Clearing first keeps files left by an earlier, interrupted import out of the new set.
        tmpDir.deleteRecursively()
        tmpDir.mkdirs()
        // Each key is a bare file name, the form readAll produces after stripping "avatars/".
        plan.avatars.forEach { (name, bytes) -> File(tmpDir, name).writeBytes(bytes) }
    }

    /** 用 [tmpDir] 整体替换 [avatarDir]。 */
    internal fun swapAvatarDir() {
        // The old folder is removed first so the rename has a free target.
        avatarDir.deleteRecursively()
        // If the rename fails, the tree is copied and the staging folder removed, which reaches
        // the same end state.
        if (!tmpDir.renameTo(avatarDir)) {
            tmpDir.copyRecursively(avatarDir, overwrite = true)
            tmpDir.deleteRecursively()
        }
    }

    /** 读出本机全部表（与可选的设置）及头像文件，装成与解析结果同形的 [RestorePlan]。 */
    private suspend fun readAll(withSettings: Boolean): RestorePlan {
        val persons = db.personDao().getAll()
        val dates = db.importantDateDao().getAllDates()
        // Child rows are grouped by parent id once, so each parent below picks up its children by
        // lookup; orEmpty covers a parent with none.
        val offsets = db.reminderOffsetDao().getAll().groupBy { it.reminderPreferenceId }
        val taskOffsets = db.familyTaskOffsetDao().getAll().groupBy { it.taskId }
        val members = db.homeVisitMemberDao().getAll().groupBy { it.planId }
        val babies = db.pregnancyBabyDao().getAll().groupBy { it.pregnancyId }
        val items = db.checklistItemDao().getAll().groupBy { it.checklistId }
        val times = db.medicationTimeDao().getAll().groupBy { it.medicationId }
        // Only people with an avatarPath whose file exists contribute. "avatars/ab.jpg" becomes
        // the key "ab.jpg" with that file's bytes, and a missing file is skipped.
        val avatars = persons.mapNotNull { p ->
            val path = p.avatarPath ?: return@mapNotNull null
            File(context.filesDir, path).takeIf { it.isFile }?.let { path.removePrefix("avatars/") to it.readBytes() }
        }.toMap()
        // The summary is a zero placeholder; export and exportShare take the real one from the
        // written zip.
        return RestorePlan(
            summary = BackupSummary(null, null, 0, 0, 0, 0, selfName = null),
            persons = persons,
            phones = db.phoneNumberDao().getAll(),
            relationships = db.relationshipDao().getAll(),
            importantDates = dates,
            prefs = db.reminderPreferenceDao().getAll().map { it to offsets[it.id].orEmpty() },
            customTitles = db.customTitleDao().getAll(),
            tasks = db.familyTaskDao().getAll().map { it to taskOffsets[it.id].orEmpty() },
            contactLogs = db.contactLogDao().getAll(),
            contactPlans = db.contactPlanDao().getAll(),
            personFacts = db.personFactDao().getAll(),
            homeVisits = db.homeVisitPlanDao().getAll().map { v ->
                HomeVisitBackup(v.id, v.intervalDays, v.createdAt, v.updatedAt, members[v.id].orEmpty().map { it.personId })
            },
            pregnancies = db.pregnancyDao().getAll().map { it to babies[it.id].orEmpty() },
            checklists = db.checklistDao().getAll().map { it to items[it.id].orEmpty() },
            babyCelebrations = db.babyCelebrationDao().getAll(),
            medications = db.medicationDao().getAll().map { it to times[it.id].orEmpty() },
            medicationPrefs = db.medicationPersonPrefsDao().getAll(),
            callQuestions = db.callQuestionDao().getAll(),
            settings = if (withSettings) readSettings() else null,
            avatars = avatars,
        )
    }

    /**
     * Each setting is the first value its flow emits. The font scale is stored as text and tomb
     * days as enum names.
     */
    private suspend fun readSettings() = BackupSettings(
        themeMode = settings.themeMode.first(),
        remindersEnabled = settings.remindersEnabled.first(),
        fontScale = settings.fontScaleFactor.first().toString(),
        reminderMinuteOfDay = settings.reminderMinuteOfDay.first(),
        taskReminderMinuteOfDay = settings.taskReminderMinuteOfDay.first(),
        contactReminderMinuteOfDay = settings.contactReminderMinuteOfDay.first(),
        taskRemindersEnabled = settings.taskRemindersEnabled.first(),
        tombRemindersEnabled = settings.tombRemindersEnabled.first(),
        tombReminderMinuteOfDay = settings.tombReminderMinuteOfDay.first(),
        tombDays = settings.tombDays.first().map { it.name }.toSet(),
        tombZhongyuanDay = settings.tombZhongyuanDay.first(),
        tombExcludedPersonIds = settings.tombExcludedPersonIds.first(),
        tombIncludedPersonIds = settings.tombIncludedPersonIds.first(),
        homeVisitHolidayNudge = settings.homeVisitHolidayNudge.first(),
        medRemindersEnabled = settings.medRemindersEnabled.first(),
        medReminderMinuteOfDay = settings.medReminderMinuteOfDay.first(),
        medOnTimeEnabled = settings.medOnTimeEnabled.first(),
    )

    /** 只留 [ids] 这些人，以及只涉及他们的关系、电话、日期、提醒偏好与头像。 */
    private fun RestorePlan.scopedTo(ids: Set<String>): RestorePlan {
        // Relationships are kept only when both ends are selected: with ids {A, B}, A–B stays and
        // A–C goes. Preferences follow their date, so a preference survives only if its date
        // belongs to a selected person.
        val keptPersons = persons.filter { it.id in ids }
        val keptDates = importantDates.filter { it.personId in ids }
        val dateIds = keptDates.map { it.id }.toSet()
        // Holds bare file names, matching the keys of avatars.
        val avatarNames = keptPersons.mapNotNull { it.avatarPath?.removePrefix("avatars/") }.toSet()
        return RestorePlan(
            summary = summary,
            persons = keptPersons,
            phones = phones.filter { it.personId in ids },
            relationships = relationships.filter { it.sourcePersonId in ids && it.targetPersonId in ids },
            importantDates = keptDates,
            prefs = prefs.filter { it.first.importantDateId in dateIds },
            settings = null,
            avatars = avatars.filterKeys { it in avatarNames },
        )
    }

    /**
     * Stamps the current time and app version and passes every table of plan. purpose, sharedBy
     * and personOrigins mark which kind of file this is.
     */
    private fun zipOf(
        plan: RestorePlan,
        purpose: String,
        sharedBy: String? = null,
        personOrigins: Map<String, String> = emptyMap(),
    ): ByteArray = BackupJson.writeZip(
        persons = plan.persons, phones = plan.phones, relationships = plan.relationships,
        dates = plan.importantDates, prefs = plan.prefs, customTitles = plan.customTitles,
        tasks = plan.tasks, contactLogs = plan.contactLogs, contactPlans = plan.contactPlans,
        personFacts = plan.personFacts, homeVisits = plan.homeVisits, pregnancies = plan.pregnancies,
        checklists = plan.checklists, babyCelebrations = plan.babyCelebrations, medications = plan.medications,
        medicationPrefs = plan.medicationPrefs, callQuestions = plan.callQuestions,
        settings = plan.settings, avatars = plan.avatars,
        createdAt = System.currentTimeMillis(),
        appVersion = appVersion(),
        purpose = purpose, sharedBy = sharedBy, personOrigins = personOrigins,
    )

    /**
     * Falls back to an empty string if the package lookup fails or returns no version name.
     */
    private fun appVersion(): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""
}

/** 恢复事务体：清空全部表后原样插入。 */
internal suspend fun restoreDatabaseRows(manager: BackupManager, plan: RestorePlan) = manager.restoreClearAndInsert(plan)
