package io.github.ixveren.jiarenxia.data.backup

import io.github.ixveren.jiarenxia.data.db.BabyCelebrationEntity
import io.github.ixveren.jiarenxia.data.db.CallQuestionEntity
import io.github.ixveren.jiarenxia.data.db.ChecklistEntity
import io.github.ixveren.jiarenxia.data.db.ChecklistItemEntity
import io.github.ixveren.jiarenxia.data.db.ContactLogEntity
import io.github.ixveren.jiarenxia.data.db.ContactPlanEntity
import io.github.ixveren.jiarenxia.data.db.CustomTitleEntity
import io.github.ixveren.jiarenxia.data.db.FamilyTaskEntity
import io.github.ixveren.jiarenxia.data.db.FamilyTaskOffsetEntity
import io.github.ixveren.jiarenxia.data.db.ImportantDateEntity
import io.github.ixveren.jiarenxia.data.db.MedicationEntity
import io.github.ixveren.jiarenxia.data.db.MedicationPersonPrefsEntity
import io.github.ixveren.jiarenxia.data.db.MedicationTimeEntity
import io.github.ixveren.jiarenxia.data.db.PersonEntity
import io.github.ixveren.jiarenxia.data.db.PersonFactEntity
import io.github.ixveren.jiarenxia.data.db.PhoneNumberEntity
import io.github.ixveren.jiarenxia.data.db.PregnancyBabyEntity
import io.github.ixveren.jiarenxia.data.db.PregnancyEntity
import io.github.ixveren.jiarenxia.data.db.RelationshipEntity
import io.github.ixveren.jiarenxia.data.db.ReminderOffsetEntity
import io.github.ixveren.jiarenxia.data.db.ReminderPreferenceEntity

/**
 * 恢复计划：待恢复的各类数据、设置与头像。
 */
data class RestorePlan(
    val summary: BackupSummary,
    val persons: List<PersonEntity>,
    val phones: List<PhoneNumberEntity>,
    val relationships: List<RelationshipEntity>,
    val importantDates: List<ImportantDateEntity>,
    val prefs: List<Pair<ReminderPreferenceEntity, List<ReminderOffsetEntity>>>,
    val customTitles: List<CustomTitleEntity> = emptyList(),
    val tasks: List<Pair<FamilyTaskEntity, List<FamilyTaskOffsetEntity>>> = emptyList(),
    val contactLogs: List<ContactLogEntity> = emptyList(),
    val contactPlans: List<ContactPlanEntity> = emptyList(),
    val personFacts: List<PersonFactEntity> = emptyList(),
    val homeVisits: List<HomeVisitBackup> = emptyList(),
    val pregnancies: List<Pair<PregnancyEntity, List<PregnancyBabyEntity>>> = emptyList(),
    val checklists: List<Pair<ChecklistEntity, List<ChecklistItemEntity>>> = emptyList(),
    val babyCelebrations: List<BabyCelebrationEntity> = emptyList(),
    val medications: List<Pair<MedicationEntity, List<MedicationTimeEntity>>> = emptyList(),
    val medicationPrefs: List<MedicationPersonPrefsEntity> = emptyList(),
    val callQuestions: List<CallQuestionEntity> = emptyList(),
    val settings: BackupSettings?,
    val avatars: Map<String, ByteArray>,
    val purpose: String = "backup",
    val sharedBy: String? = null,
    /** 各成员的来源 */
    val personOrigins: Map<String, String> = emptyMap(),
)
