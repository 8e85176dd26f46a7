package io.github.ixveren.jiarenxia.data.backup

import io.github.ixveren.jiarenxia.core.model.BabyCelebrationKind
import io.github.ixveren.jiarenxia.core.model.CalendarType
import io.github.ixveren.jiarenxia.core.model.ChecklistKind
import io.github.ixveren.jiarenxia.core.model.ContactMethod
import io.github.ixveren.jiarenxia.core.model.Gender
import io.github.ixveren.jiarenxia.core.model.ImportantDateType
import io.github.ixveren.jiarenxia.core.model.LivingStatus
import io.github.ixveren.jiarenxia.core.model.MedMeal
import io.github.ixveren.jiarenxia.core.model.MedUsage
import io.github.ixveren.jiarenxia.core.model.PhoneLabel
import io.github.ixveren.jiarenxia.core.model.PhoneStatus
import io.github.ixveren.jiarenxia.core.model.PregnancyStatus
import io.github.ixveren.jiarenxia.core.model.RelationshipType
import io.github.ixveren.jiarenxia.core.model.RelativeAgeOrder
import io.github.ixveren.jiarenxia.core.model.TASK_OFFSETS
import io.github.ixveren.jiarenxia.core.model.TaskKind
import io.github.ixveren.jiarenxia.core.model.TaskRepeat
import io.github.ixveren.jiarenxia.data.CallQuestionRepository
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
import io.github.ixveren.jiarenxia.data.settings.ThemeMode
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

object BackupJson {
    /**
     * Stamped into every archive that writeZip produces; parsePlan also assumes this value when an
     * archive has no schemaVersion key, so such archives always pass the version check.
     */
    const val SCHEMA_VERSION = 11
    const val COLLAB_SCHEMA_VERSION = 12
    /**
     * Highest schemaVersion parsePlan accepts. A value above it, for example 13, raises
     * UnsupportedVersion before any section is read. Any lower value goes through the same parser,
     * which treats newer sections as optional keys.
     */
    const val MAX_SUPPORTED_VERSION = 12
    /**
     * The root format string must equal this exactly, or parsePlan rejects the archive with
     * InvalidContent("format").
     */
    const val FORMAT = "jiarenxia-backup"
    const val FORMAT_VERSION = 1
    /**
     * 200 MiB (200 × 1024 × 1024 bytes), compared in unzip against the running sum of decompressed
     * bytes over all entries together, not against each entry on its own.
     */
    private const val MAX_UNCOMPRESSED = 200L * 1024L * 1024L

    /**
     * Builds one JSON root from the lists and returns the finished zip bytes. Each Pair holds a
     * parent row and its child rows; the children are nested inside the parent's JSON object
     * instead of getting their own top-level array. The later sections default to empty lists, and
     * several of them are left out of the JSON when empty. parsePlan reads a missing array as
     * empty, so both forms restore the same way.
     */
    @Suppress("LongParameterList")
    fun writeZip(
        persons: List<PersonEntity>,
        phones: List<PhoneNumberEntity>,
        relationships: List<RelationshipEntity>,
        dates: List<ImportantDateEntity>,
        prefs: List<Pair<ReminderPreferenceEntity, List<ReminderOffsetEntity>>>,
        customTitles: List<CustomTitleEntity>,
        tasks: List<Pair<FamilyTaskEntity, List<FamilyTaskOffsetEntity>>> = emptyList(),
        contactLogs: List<ContactLogEntity> = emptyList(),
        contactPlans: List<ContactPlanEntity> = emptyList(),
        personFacts: List<PersonFactEntity> = emptyList(),
        homeVisits: List<HomeVisitBackup> = emptyList(),
        pregnancies: List<Pair<PregnancyEntity, List<PregnancyBabyEntity>>> = emptyList(),
        checklists: List<Pair<ChecklistEntity, List<ChecklistItemEntity>>> = emptyList(),
        babyCelebrations: List<BabyCelebrationEntity> = emptyList(),
        medications: List<Pair<MedicationEntity, List<MedicationTimeEntity>>> = emptyList(),
        medicationPrefs: List<MedicationPersonPrefsEntity> = emptyList(),
        callQuestions: List<CallQuestionEntity> = emptyList(),
        settings: BackupSettings?,
        avatars: Map<String, ByteArray>,
        createdAt: Long,
        appVersion: String,
        purpose: String = "backup",
        sharedBy: String? = null,
        /** 每个 person 的来源 id（oid），普通备份留空。 */
        personOrigins: Map<String, String> = emptyMap(),
    ): ByteArray {
        // These header keys are what parsePlan reads for its version check and summary: format,
        // schemaVersion, createdAt, appVersion, purpose and sharedBy.
        val root = JSONObject()
        root.put("format", FORMAT)
        root.put("formatVersion", FORMAT_VERSION)
        root.put("schemaVersion", SCHEMA_VERSION)
        root.put("createdAt", createdAt)
        root.put("appVersion", appVersion)
        root.put("purpose", purpose)
        // When absent, sharedBy is left out rather than written as JSON null; parsePlan's isNull
        // check returns true for both, so either reads back as null.
        if (sharedBy != null) root.put("sharedBy", sharedBy)

        // Enum columns are written by name() and most nullable columns are skipped when null. A
        // reader must therefore treat a missing key as null, which parsePlan does with has and
        // optString checks.
        root.put("persons", JSONArray().apply {
            persons.forEach { p ->
                put(JSONObject().apply {
                    // The person id written here is the key that phones, relationships, dates,
                    // titles, tasks and every later person reference must match on restore.
                    put("id", p.id)
                    put("name", p.name)
                    put("gender", p.gender.name)
                    // 有来源 oid 时写入；普通备份无此字段
                    personOrigins[p.id]?.let { put("oid", it) }
                    // avatarPath stored as "avatars/<file>"; store the file part.
                    p.avatarPath?.let { put("avatarFile", it.removePrefix("avatars/")) }
                    p.note?.let { put("note", it) }
                    put("livingStatus", p.livingStatus.name)
                    // Written only when set. On read, any value below 1 also becomes null: 0 gives
                    // null, 3 stays 3.
                    p.siblingRank?.let { put("siblingRank", it) }
                    // parsePlan allows at most one person with isSelf true, and shows that
                    // person's name as selfName in the summary.
                    put("isSelf", p.isSelf)
                    put("createdAt", p.createdAt)
                    put("updatedAt", p.updatedAt)
                })
            }
        })
        root.put("phones", JSONArray().apply {
            phones.forEach { n ->
                put(JSONObject().apply {
                    put("id", n.id)
                    put("personId", n.personId)
                    put("number", n.number)
                    // Label and status are written as enum constant names and resolved back with
                    // enumOf. Renaming a PhoneLabel or PhoneStatus constant would make older
                    // archives fail to restore.
                    put("label", n.label.name)
                    put("status", n.status.name)
                    put("isPrimary", n.isPrimary)
                    n.note?.let { put("note", it) }
                    put("createdAt", n.createdAt)
                    put("updatedAt", n.updatedAt)
                })
            }
        })
        root.put("relationships", JSONArray().apply {
            relationships.forEach { r ->
                put(JSONObject().apply {
                    // Both person ids must exist among the archived persons, or parsePlan fails
                    // the whole archive with relationship->person.
                    put("id", r.id)
                    put("sourcePersonId", r.sourcePersonId)
                    put("targetPersonId", r.targetPersonId)
                    put("type", r.type.name)
                    // 长幼序；为 null 时不写
                    r.relativeAgeOrder?.let { put("relativeAgeOrder", it.name) }
                    put("createdAt", r.createdAt)
                    put("updatedAt", r.updatedAt)
                })
            }
        })
        root.put("importantDates", JSONArray().apply {
            dates.forEach { d ->
                put(JSONObject().apply {
                    put("id", d.id)
                    put("personId", d.personId)
                    // The current enum name is written. On read, the literal BIRTHDAY is also
                    // accepted and turned into a concrete birthday type using calendarType.
                    put("type", d.type.name)
                    // year is optional, so dates without a known year round-trip as null; month
                    // and day are always written.
                    d.year?.let { put("year", it) }
                    put("month", d.month)
                    put("day", d.day)
                    put("calendarType", d.calendarType.name)
                    put("isLeapMonth", d.isLeapMonth)
                    d.note?.let { put("note", it) }
                    put("createdAt", d.createdAt)
                    put("updatedAt", d.updatedAt)
                })
            }
        })
        root.put("reminderPreferences", JSONArray().apply {
            // Offsets are reduced to bare daysBefore integers and their row ids are not stored.
            // parsePlan rebuilds each id as <prefId>-off-<index>, so the original offset row ids
            // are not preserved.
            prefs.forEach { (pref, offs) ->
                put(JSONObject().apply {
                    put("id", pref.id)
                    put("importantDateId", pref.importantDateId)
                    put("enabled", pref.enabled)
                    put("offsets", JSONArray().apply { offs.forEach { put(it.daysBefore) } })
                    put("createdAt", pref.createdAt)
                    put("updatedAt", pref.updatedAt)
                })
            }
        })
        root.put("customTitles", JSONArray().apply {
            customTitles.forEach { t ->
                put(JSONObject().apply {
                    put("id", t.id)
                    put("observerPersonId", t.observerPersonId)
                    put("targetPersonId", t.targetPersonId)
                    put("title", t.title)
                    put("createdAt", t.createdAt)
                    put("updatedAt", t.updatedAt)
                })
            }
        })
        root.put("familyTasks", JSONArray().apply {
            tasks.forEach { (t, offs) ->
                put(JSONObject().apply {
                    put("id", t.id)
                    // Unlike most nullable columns, a task with no person is written as explicit
                    // JSON null. The reader uses isNull, which covers both null and a missing key.
                    put("personId", t.personId ?: JSONObject.NULL)
                    // kind and repeat are stored strings here. parsePlan checks them against
                    // TaskKind and TaskRepeat and fails the archive on an unknown name.
                    put("kind", t.kind)
                    put("title", t.title)
                    put("anchorEpochDay", t.anchorEpochDay)
                    put("repeat", t.repeat)
                    put("periodIndex", t.periodIndex)
                    t.lastDoneEpochDay?.let { put("lastDoneEpochDay", it) }
                    put("done", t.done)
                    t.amountFen?.let { put("amountFen", it) }
                    t.note?.let { put("note", it) }
                    put("enabled", t.enabled)
                    t.remindMinutes?.let { put("remindMinutes", it) }
                    t.pregnancyId?.let { put("pregnancyId", it) }
                    // archived 为 false 时省略
                    if (t.archived) put("archived", true)
                    // Sorted ascending by daysBefore, so rebuilt offset ids follow that order.
                    // Offset rows for 7 and 1 are written as [1, 7] and come back as
                    // <taskId>-off-0 = 1 and <taskId>-off-1 = 7.
                    put("offsets", JSONArray().apply { offs.sortedBy { it.daysBefore }.forEach { put(it.daysBefore) } })
                    put("createdAt", t.createdAt)
                    put("updatedAt", t.updatedAt)
                })
            }
        })
        root.put("contactLogs", JSONArray().apply {
            contactLogs.forEach { c ->
                put(JSONObject().apply {
                    // method is the stored string; the reader requires it to be a ContactMethod
                    // name.
                    put("id", c.id); put("personId", c.personId)
                    put("atMillis", c.atMillis); put("method", c.method)
                    c.note?.let { put("note", it) }
                    put("createdAt", c.createdAt)
                })
            }
        })
        root.put("contactPlans", JSONArray().apply {
            contactPlans.forEach { p ->
                put(JSONObject().apply {
                    // Plans carry no id of their own. parsePlan keys them by personId and allows
                    // one plan per person.
                    put("personId", p.personId); put("intervalDays", p.intervalDays)
                    put("createdAt", p.createdAt); put("updatedAt", p.updatedAt)
                })
            }
        })
        root.put("personFacts", JSONArray().apply {
            personFacts.forEach { f ->
                put(JSONObject().apply {
                    put("id", f.id); put("personId", f.personId); put("category", f.category)
                    f.label?.let { put("label", it) }
                    put("content", f.content); put("recordedEpochDay", f.recordedEpochDay)
                    put("createdAt", f.createdAt); put("updatedAt", f.updatedAt)
                })
            }
        })
        root.put("homeVisits", JSONArray().apply {
            homeVisits.forEach { v ->
                put(JSONObject().apply {
                    // Members are plain person id strings in an array; the reader rebuilds
                    // memberIds as a list from it.
                    put("id", v.id); put("intervalDays", v.intervalDays)
                    put("createdAt", v.createdAt); put("updatedAt", v.updatedAt)
                    put("memberIds", JSONArray().apply { v.memberIds.forEach { put(it) } })
                })
            }
        })
        root.put("pregnancies", JSONArray().apply {
            pregnancies.forEach { (p, babies) ->
                put(JSONObject().apply {
                    // The parent person must exist on restore, or pregnancy->person fails the
                    // archive.
                    put("id", p.id); put("personId", p.personId)
                    put("dueEpochDay", p.dueEpochDay)
                    p.lmpEpochDay?.let { put("lmpEpochDay", it) }
                    put("status", p.status)
                    p.endedEpochDay?.let { put("endedEpochDay", it) }
                    put("createdAt", p.createdAt); put("updatedAt", p.updatedAt)
                    // Birth minutes go into a JSON object keyed by baby person id, built only from
                    // babies whose birthMinute is set. Babies A (minute 600) and B (none) give
                    // birthMinutes {A: 600} and babyIds [A, B].
                    val minutes = babies.mapNotNull { b -> b.birthMinute?.let { b.babyPersonId to it } }.toMap()
                    if (minutes.isNotEmpty()) {
                        put("birthMinutes", JSONObject().apply { minutes.forEach { (id, m) -> put(id, m) } })
                    }
                    // Every baby id is listed whether or not it has a birth minute; the reader
                    // pairs each listed id with its minute, if any.
                    put("babyIds", JSONArray().apply { babies.forEach { put(it.babyPersonId) } })
                })
            }
        })
        // 清单仅在非空时写入。
        if (checklists.isNotEmpty()) {
            root.put("checklists", JSONArray().apply {
                checklists.forEach { (c, items) ->
                    put(JSONObject().apply {
                        // kind is the stored string. On read, an unknown ChecklistKind name skips
                        // the whole checklist instead of failing.
                        put("id", c.id); put("kind", c.kind); put("title", c.title)
                        c.personId?.let { put("personId", it) }
                        c.pregnancyId?.let { put("pregnancyId", it) }
                        put("createdAt", c.createdAt); put("updatedAt", c.updatedAt)
                        // Items are nested inside their checklist and carry no checklist id; the
                        // reader binds them to the enclosing checklist.
                        put("items", JSONArray().apply {
                            items.forEach { i ->
                                put(JSONObject().apply {
                                    put("id", i.id); put("groupName", i.groupName); put("title", i.title)
                                    i.note?.let { put("note", it) }
                                    put("checked", i.checked); put("sortOrder", i.sortOrder)
                                    i.personId?.let { put("personId", it) }
                                    i.taskId?.let { put("taskId", it) }
                                    put("createdAt", i.createdAt); put("updatedAt", i.updatedAt)
                                })
                            }
                        })
                    })
                }
            })
        }
        // 孕育庆祝日；空则整段省略。
        if (babyCelebrations.isNotEmpty()) {
            root.put("babyCelebrations", JSONArray().apply {
                babyCelebrations.forEach { c ->
                    put(JSONObject().apply {
                        // Celebrations have no id and are identified by person, kind and epochDay.
                        put("personId", c.personId); put("kind", c.kind); put("epochDay", c.epochDay)
                    })
                }
            })
        }
        // 用药（药单 + 时刻）与个人设置、通话问题：仅非空时写。
        if (medications.isNotEmpty()) {
            root.put("medications", JSONArray().apply {
                medications.forEach { (m, times) ->
                    put(JSONObject().apply {
                        // Optional columns are skipped when null. The reader re-checks usage and
                        // meal names and the text length limits, and skips the row if its person
                        // is unknown.
                        put("id", m.id)
                        put("personId", m.personId); put("name", m.name)
                        m.dose?.let { put("dose", it) }
                        m.spec?.let { put("spec", it) }
                        m.meal?.let { put("meal", it) }
                        put("usage", m.usage)
                        m.courseDays?.let { put("courseDays", it) }
                        put("startEpochDay", m.startEpochDay)
                        m.purpose?.let { put("purpose", it) }
                        m.note?.let { put("note", it) }
                        m.refillEpochDay?.let { put("refillEpochDay", it) }
                        m.stoppedEpochDay?.let { put("stoppedEpochDay", it) }
                        // Only each time row's minuteOfDay is kept, sorted ascending. The reader
                        // rebuilds the time rows and attaches them to this medication's id.
                        put("times", JSONArray().apply { times.map { it.minuteOfDay }.sorted().forEach { put(it) } })
                        put("createdAt", m.createdAt); put("updatedAt", m.updatedAt)
                    })
                }
            })
        }
        if (medicationPrefs.isNotEmpty()) {
            root.put("medicationPrefs", JSONArray().apply {
                medicationPrefs.forEach { p ->
                    put(JSONObject().apply {
                        // One prefs row per person. On read, a missing courseRefillEnabled
                        // defaults to true and a missing onTimeEnabled stays null.
                        put("personId", p.personId)
                        put("courseRefillEnabled", p.courseRefillEnabled)
                        p.onTimeEnabled?.let { put("onTimeEnabled", it) }
                    })
                }
            })
        }
        if (callQuestions.isNotEmpty()) {
            root.put("callQuestions", JSONArray().apply {
                callQuestions.forEach { q ->
                    put(JSONObject().apply {
                        // On read, a question for an unknown person is dropped, while empty or
                        // overlong text fails the archive.
                        put("id", q.id); put("personId", q.personId); put("text", q.text)
                        put("keep", q.keep)
                        put("createdAt", q.createdAt); put("updatedAt", q.updatedAt)
                    })
                }
            })
        }
        // A null settings object leaves the key out and parsePlan returns null settings. Within
        // the object, themeMode is the only setting the reader requires.
        if (settings != null) {
            root.put("settings", JSONObject().apply {
                // Written as the ThemeMode constant name; a missing or unknown name fails the
                // archive on read.
                put("themeMode", settings.themeMode.name)
                put("remindersEnabled", settings.remindersEnabled)
                // 可选设置：为 null 时写显式 JSON null
                put("fontScale", settings.fontScale ?: JSONObject.NULL)
                put("titleStyle", settings.titleStyle ?: JSONObject.NULL)
                put("reminderMinuteOfDay", settings.reminderMinuteOfDay ?: JSONObject.NULL)
                put("taskReminderMinuteOfDay", settings.taskReminderMinuteOfDay ?: JSONObject.NULL)
                put("contactReminderMinuteOfDay", settings.contactReminderMinuteOfDay ?: JSONObject.NULL)
                put("taskRemindersEnabled", settings.taskRemindersEnabled ?: JSONObject.NULL)
                put("tombRemindersEnabled", settings.tombRemindersEnabled ?: JSONObject.NULL)
                put("tombReminderMinuteOfDay", settings.tombReminderMinuteOfDay ?: JSONObject.NULL)
                // Set-valued settings are written as sorted arrays, so the same set always
                // serializes in the same order. The reader turns them back into sets, so the order
                // carries no meaning there.
                put("tombDays", settings.tombDays?.let { set ->
                    JSONArray().apply { set.sorted().forEach { put(it) } }
                } ?: JSONObject.NULL)
                put("tombZhongyuanDay", settings.tombZhongyuanDay ?: JSONObject.NULL)
                put("tombExcludedPersonIds", settings.tombExcludedPersonIds?.let { set ->
                    JSONArray().apply { set.sorted().forEach { put(it) } }
                } ?: JSONObject.NULL)
                put("tombIncludedPersonIds", settings.tombIncludedPersonIds?.let { set ->
                    JSONArray().apply { set.sorted().forEach { put(it) } }
                } ?: JSONObject.NULL)
                put("homeVisitHolidayNudge", settings.homeVisitHolidayNudge ?: JSONObject.NULL)
                put("medRemindersEnabled", settings.medRemindersEnabled ?: JSONObject.NULL)
                put("medReminderMinuteOfDay", settings.medReminderMinuteOfDay ?: JSONObject.NULL)
                put("medOnTimeEnabled", settings.medOnTimeEnabled ?: JSONObject.NULL)
                // Written as null when absent; on read an empty string also becomes null.
                put("licenseCode", settings.licenseCode ?: JSONObject.NULL)
            })
        }

        // backup.json is the first entry, followed by one avatars/<fileName> entry for each map
        // key. Keys must be bare file names, because parsePlan looks up avatars/<name> using each
        // person's avatarFile.
        val baos = ByteArrayOutputStream()
        // use closes the ZipOutputStream, which writes the zip's central directory, before baos is
        // read at the return. Reading baos inside this block would give an incomplete archive.
        ZipOutputStream(baos).use { zos ->
            zos.putNextEntry(ZipEntry("backup.json"))
            // Encoded as UTF-8 to match the decoding in parsePlan.
            zos.write(root.toString().toByteArray(Charsets.UTF_8))
            zos.closeEntry()

            avatars.forEach { (fileName, bytes) ->
                zos.putNextEntry(ZipEntry("avatars/$fileName"))
                zos.write(bytes)
                zos.closeEntry()
            }
        }
        return baos.toByteArray()
    }

    /**
     * Reads every entry into a name → bytes map in zip order. A repeated entry name keeps the last
     * entry's bytes. Directory entries are name-checked but store nothing.
     */
    private fun unzip(bytes: ByteArray): Map<String, ByteArray> {
        // 在内存中解压，并限制总解压量防 zip 炸弹。
        val files = LinkedHashMap<String, ByteArray>()
        var total = 0L
        ZipInputStream(ByteArrayInputStream(bytes)).use { zis ->
            var entry = zis.nextEntry
            while (entry != null) {
                val name = entry.name
                // 拒绝路径穿越/绝对路径
                if (name.contains("..") || name.startsWith("/") || name.startsWith("\\")) {
                    // Any name containing "..", even inside one file name such as a..b, is
                    // rejected with InvalidContent, as is any name starting with a slash or
                    // backslash.
                    throw BackupCrypto.BackupFailure(
                        BackupError.InvalidContent("bad entry name: $name")
                    )
                }
                if (!entry.isDirectory) {
                    val baos = ByteArrayOutputStream()
                    // total is shared across all entries. With ten 30 MiB entries, the check
                    // passes after six entries (180 MiB) and fails partway through the seventh,
                    // once the sum exceeds 200 MiB.
                    val buf = ByteArray(8192)
                    while (true) {
                        val n = zis.read(buf)
                        if (n < 0) break
                        total += n
                        if (total > MAX_UNCOMPRESSED) {
                            throw BackupCrypto.BackupFailure(BackupError.InvalidContent("zip too large"))
                        }
                        baos.write(buf, 0, n)
                    }
                    // The whole entry is buffered before storing, so the size limit is enforced
                    // before any content is parsed.
                    files[name] = baos.toByteArray()
                }
                entry = zis.nextEntry
            }
        }
        return files
    }

    /**
     * Turns archive bytes into a RestorePlan or throws. Most bad rows fail the whole archive
     * through fail or enumOf. The later sections (celebrations, medications, their prefs, call
     * questions) instead drop rows with an unknown enum or person. Checklists, tasks and pregnancy
     * babies null out or filter dangling links. Required keys are read with org.json's throwing
     * getters, which are not wrapped here.
     */
    fun parsePlan(zipBytes: ByteArray): RestorePlan {
        // A BackupFailure from unzip (bad entry name, too large) passes through unchanged. Any
        // other error while unzipping, such as a corrupt stream, becomes NotABackup.
        val files = try {
            unzip(zipBytes)
        } catch (failure: BackupCrypto.BackupFailure) {
            throw failure
        } catch (_: Exception) {
            throw BackupCrypto.BackupFailure(BackupError.NotABackup)
        }
        // Bytes with no readable zip entry unzip to an empty map, so they also end here as
        // NotABackup.
        val json = files["backup.json"] ?: throw BackupCrypto.BackupFailure(BackupError.NotABackup)
        val root = try {
            // Decoded as UTF-8 to match writeZip. Malformed JSON becomes InvalidContent("bad
            // json") rather than NotABackup, because the archive did contain backup.json.
            JSONObject(String(json, Charsets.UTF_8))
        } catch (_: Exception) {
            throw BackupCrypto.BackupFailure(BackupError.InvalidContent("bad json"))
        }
        if (root.optString("format") != FORMAT) fail("format")
        // A missing schemaVersion counts as SCHEMA_VERSION and passes. Only values above
        // MAX_SUPPORTED_VERSION are refused.
        if (root.optInt("schemaVersion", SCHEMA_VERSION) > MAX_SUPPORTED_VERSION) {
            throw BackupCrypto.BackupFailure(BackupError.UnsupportedVersion)
        }

        // Filled as a side effect while persons are mapped, then returned in the plan as
        // personOrigins.
        val personOrigins = mutableMapOf<String, String>()
        val persons = root.optJSONArray("persons")?.let { arr ->
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // 来源 oid 仅在 purpose 为 tap 的包中读取
                if (root.optString("purpose") == "tap") {
                    // A missing or empty oid counts as no origin, so only non-empty strings are
                    // recorded, keyed by person id.
                    val oid = o.optString("oid", "").ifEmpty { null }
                    if (oid != null) personOrigins[o.getString("id")] = oid
                }
                // id, name and both timestamps are required. gender and livingStatus must be valid
                // enum names. isSelf defaults to false, and avatarFile "a1.png" comes back as
                // avatarPath "avatars/a1.png".
                PersonEntity(
                    id = o.getString("id"),
                    name = o.getString("name"),
                    gender = enumOf(Gender::class.java, o.optString("gender", null), "gender"),
                    // avatarFile 为纯文件名，还原为 avatars/ 相对路径
                    avatarPath = o.optString("avatarFile", "").ifEmpty { null }?.let { "avatars/$it" },
                    note = if (o.has("note")) o.getString("note") else null,
                    livingStatus = enumOf(LivingStatus::class.java, o.optString("livingStatus", null), "livingStatus"),
                    isSelf = o.optBoolean("isSelf", false),
                    siblingRank = o.optInt("siblingRank", 0).let { if (it >= 1) it else null },
                    createdAt = o.getLong("createdAt"),
                    updatedAt = o.getLong("updatedAt"),
                )
            }
        } ?: emptyList()
        val phones = root.optJSONArray("phones")?.let { arr ->
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // label and status must be valid enum names, and isPrimary defaults to false.
                // personId is checked against the persons only after all sections up to tasks are
                // parsed.
                PhoneNumberEntity(
                    id = o.getString("id"),
                    personId = o.getString("personId"),
                    number = o.getString("number"),
                    label = enumOf(PhoneLabel::class.java, o.optString("label", null), "label"),
                    status = enumOf(PhoneStatus::class.java, o.optString("status", null), "status"),
                    isPrimary = o.optBoolean("isPrimary", false),
                    note = if (o.has("note")) o.getString("note") else null,
                    createdAt = o.getLong("createdAt"),
                    updatedAt = o.getLong("updatedAt"),
                )
            }
        } ?: emptyList()
        val relationships = root.optJSONArray("relationships")?.let { arr ->
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // Both person ids are checked later against the parsed persons. type must be a
                // RelationshipType name, and an unknown relativeAgeOrder name also fails.
                RelationshipEntity(
                    id = o.getString("id"),
                    sourcePersonId = o.getString("sourcePersonId"),
                    targetPersonId = o.getString("targetPersonId"),
                    type = enumOf(RelationshipType::class.java, o.optString("type", null), "type"),
                    // key 存在才解析，否则为 null
                    relativeAgeOrder = if (o.has("relativeAgeOrder")) {
                        enumOf(RelativeAgeOrder::class.java, o.getString("relativeAgeOrder"), "relativeAgeOrder")
                    } else null,
                    createdAt = o.getLong("createdAt"),
                    updatedAt = o.getLong("updatedAt"),
                )
            }
        } ?: emptyList()
        val dates = root.optJSONArray("importantDates")?.let { arr ->
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // calendarType is resolved first because the legacy type BIRTHDAY needs it to pick
                // a concrete birthday type.
                val calType = enumOf(CalendarType::class.java, o.optString("calendarType", null), "calendarType")
                // 旧格式 type 为 "BIRTHDAY" 时按 calendarType 解码为具体生日类型；其余直接按枚举名解析。
                val rawType = o.optString("type", null)
                val type = if (rawType == "BIRTHDAY") ImportantDateType.birthdayOf(calType)
                    else enumOf(ImportantDateType::class.java, rawType, "type")
                // 跨字段一致性：type 自带历法（生日）时，calendarType 必须与之一致。
                if (type.birthdayCalendar != null && type.birthdayCalendar != calType) {
                    fail("birthday type/calendar mismatch")
                }
                // month and day are required but not range-checked here. isLeapMonth defaults to
                // false.
                ImportantDateEntity(
                    id = o.getString("id"),
                    personId = o.getString("personId"),
                    type = type,
                    year = if (o.has("year")) o.getInt("year") else null,
                    month = o.getInt("month"),
                    day = o.getInt("day"),
                    calendarType = calType,
                    isLeapMonth = o.optBoolean("isLeapMonth", false),
                    note = if (o.has("note")) o.getString("note") else null,
                    createdAt = o.getLong("createdAt"),
                    updatedAt = o.getLong("updatedAt"),
                )
            }
        } ?: emptyList()
        val prefs = root.optJSONArray("reminderPreferences")?.let { arr ->
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // Every offset must lie in 0..30 days; 45 fails the whole archive. Preference p1
                // with [0, 3] gives offset rows p1-off-0 and p1-off-1.
                val offs = o.optJSONArray("offsets")?.let { oa ->
                    (0 until oa.length()).map { j ->
                        val v = oa.getInt(j)
                        if (v !in 0..30) fail("offset out of range")
                        ReminderOffsetEntity(
                            id = "${o.getString("id")}-off-$j",
                            reminderPreferenceId = o.getString("id"),
                            daysBefore = v,
                        )
                    }
                } ?: emptyList()
                // enabled defaults to true when absent. A missing offsets key gives an empty
                // offset list here, unlike family tasks.
                ReminderPreferenceEntity(
                    id = o.getString("id"),
                    importantDateId = o.getString("importantDateId"),
                    enabled = o.optBoolean("enabled", true),
                    createdAt = o.getLong("createdAt"),
                    updatedAt = o.getLong("updatedAt"),
                ) to offs
            }
        } ?: emptyList()

        // 自定义称呼（可选；缺键 = 空）。
        val customTitles = root.optJSONArray("customTitles")?.let { arr ->
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // All fields are required. Uniqueness, person links and title length are checked
                // after the core sections are built.
                CustomTitleEntity(
                    id = o.getString("id"),
                    observerPersonId = o.getString("observerPersonId"),
                    targetPersonId = o.getString("targetPersonId"),
                    title = o.getString("title"),
                    createdAt = o.getLong("createdAt"),
                    updatedAt = o.getLong("updatedAt"),
                )
            }
        } ?: emptyList()

        // 家园事项（可选；缺键 = 空）。每个任务必须带非空的 offsets 数组。
        val tasks = root.optJSONArray("familyTasks")?.let { arr ->
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // A task with no offsets key, or with an empty array, fails the archive. Each
                // value must be in TASK_OFFSETS. fail returns Nothing, so it can stand after ?:
                // and inside also.
                val offs = o.optJSONArray("offsets")?.let { oa ->
                    (0 until oa.length()).map { j ->
                        val v = oa.getInt(j)
                        if (v !in TASK_OFFSETS) fail("task offset out of range")
                        FamilyTaskOffsetEntity(
                            id = "${o.getString("id")}-off-$j",
                            taskId = o.getString("id"),
                            daysBefore = v,
                        )
                    }
                } ?: fail("task offsets required")
                if (offs.isEmpty()) fail("task offsets empty")
                // periodIndex defaults to 0 and must lie in 0..10000. amountFen, if present, must
                // lie in 0..99,999,999,999. remindMinutes, if present, must lie in 0..1439, a
                // minute of the day. kind and repeat are stored back as canonical enum names.
                FamilyTaskEntity(
                    id = o.getString("id"),
                    personId = if (o.isNull("personId")) null else o.getString("personId"),
                    kind = enumOf(TaskKind::class.java, o.optString("kind", null), "task kind").name,
                    title = o.getString("title"),
                    anchorEpochDay = o.getLong("anchorEpochDay"),
                    repeat = enumOf(TaskRepeat::class.java, o.optString("repeat", null), "task repeat").name,
                    periodIndex = o.optInt("periodIndex", 0).also { if (it !in 0..10_000) fail("periodIndex range") },
                    lastDoneEpochDay = if (o.has("lastDoneEpochDay")) o.getLong("lastDoneEpochDay") else null,
                    done = o.optBoolean("done", false),
                    amountFen = if (o.has("amountFen")) o.getLong("amountFen").also {
                        if (it !in 0..99_999_999_999L) fail("amountFen range")
                    } else null,
                    note = if (o.has("note")) o.getString("note") else null,
                    enabled = o.optBoolean("enabled", true),
                    remindMinutes = if (o.has("remindMinutes")) o.getInt("remindMinutes").also {
                        if (it !in 0..1439) fail("task remindMinutes range")
                    } else null,
                    // 缺省或 null → null；指向不存在妊娠的引用在下方置 null
                    pregnancyId = if (o.isNull("pregnancyId")) null else o.optString("pregnancyId", null),
                    // 缺省 → false
                    archived = o.optBoolean("archived", false),
                    createdAt = o.getLong("createdAt"),
                    updatedAt = o.getLong("updatedAt"),
                ) to offs
            }
        } ?: emptyList()

        // 唯一性校验
        uniqueIds(persons.map { it.id }, "persons")
        // Duplicates are only looked for within one section; the same id may appear in two
        // different sections.
        uniqueIds(phones.map { it.id }, "phones")
        uniqueIds(relationships.map { it.id }, "relationships")
        uniqueIds(dates.map { it.id }, "importantDates")
        uniqueIds(prefs.map { it.first.id }, "reminderPreferences")

        // 引用 / 槽位校验
        val personIds = persons.map { it.id }.toSet()
        val dateIds = dates.map { it.id }.toSet()
        // All reference checks run only after every section up to tasks has been built.
        phones.forEach { if (it.personId !in personIds) fail("phone->person") }
        relationships.forEach { if (it.sourcePersonId !in personIds || it.targetPersonId !in personIds) fail("relationship->person") }
        dates.forEach { if (it.personId !in personIds) fail("date->person") }
        // Each person may hold one date per type. Two entries with the same personId and type make
        // the pair set smaller than the list and fail.
        if (dates.map { it.personId to it.type }.toSet().size != dates.size) fail("duplicate date slot")
        // A preference must point to a date in this archive; dateIds is built from the parsed
        // dates only.
        prefs.forEach { (p, _) -> if (p.importantDateId !in dateIds) fail("pref->date") }
        // 至多一个 self
        if (persons.count { it.isSelf } > 1) fail("multiple self")

        // customTitles 校验：
        //   - id 唯一；(observer, target) 不可重复
        //   - observer/target 必须指向 persons 里存在的人
        //   - trim 后长度 1..12
        uniqueIds(customTitles.map { it.id }, "customTitles")
        // Comparing the pair set's size with the list size catches two titles from the same
        // observer for the same target.
        if (customTitles.map { it.observerPersonId to it.targetPersonId }.toSet().size != customTitles.size) {
            fail("duplicate custom title pair")
        }
        customTitles.forEach { t ->
            if (t.observerPersonId !in personIds || t.targetPersonId !in personIds) fail("customTitle->person")
            val len = t.title.trim().length
            // Length counts UTF-16 chars after trimming, so a 12-character title with surrounding
            // spaces passes and a 13-character one fails.
            if (len < 1 || len >= 13) fail("customTitle length")
        }

        // familyTasks 校验：id 唯一；personId 为 null 或指向已存在的人；
        // title trim 后非空且长度 ≤ 30；offsets 的 taskId 必须全部等于任务 id。
        uniqueIds(tasks.map { it.first.id }, "familyTasks")
        tasks.forEach { (t, offs) ->
            if (t.personId != null && t.personId !in personIds) fail("task->person")
            // The emptiness test trims, but the 30 limit applies to the untrimmed title, so
            // surrounding spaces count toward it.
            if (t.title.trim().isEmpty() || t.title.length > 30) fail("task title")
            // Compares the set of offset taskIds with exactly {task id}. Offsets are already
            // non-empty here, so the set cannot be empty.
            if (offs.map { it.taskId }.toSet() != setOf(t.id)) fail("task offset link")
        }

        // 联络记录 / 联络节奏（可选；缺键 = 空）。
        val contactLogs = root.optJSONArray("contactLogs")?.let { arr ->
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // atMillis and createdAt are required. method must be a ContactMethod name and is
                // stored as that name.
                ContactLogEntity(
                    id = o.getString("id"), personId = o.getString("personId"),
                    atMillis = o.getLong("atMillis"),
                    method = enumOf(ContactMethod::class.java, o.optString("method", null), "contact method").name,
                    note = if (o.has("note")) o.getString("note") else null,
                    createdAt = o.getLong("createdAt"),
                )
            }
        } ?: emptyList()
        val contactPlans = root.optJSONArray("contactPlans")?.let { arr ->
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                ContactPlanEntity(
                    personId = o.getString("personId"),
                    intervalDays = o.getInt("intervalDays"),
                    createdAt = o.getLong("createdAt"), updatedAt = o.getLong("updatedAt"),
                )
            }
        } ?: emptyList()

        // 联络校验：logs 按 id 唯一、plans 按 personId 唯一；personId 必须指向已存在的人；
        // note ≤ 100、atMillis ≥ 0；intervalDays ∈ 1..366。
        uniqueIds(contactLogs.map { it.id }, "contactLogs")
        // Plans are keyed by personId, so each person can have at most one plan.
        uniqueIds(contactPlans.map { it.personId }, "contactPlans")
        contactLogs.forEach {
            if (it.personId !in personIds) fail("contactLog->person")
            if (it.note != null && it.note.length > 100) fail("contact note")
            if (it.atMillis < 0L) fail("contact atMillis")
        }
        contactPlans.forEach {
            if (it.personId !in personIds) fail("contactPlan->person")
            if (it.intervalDays !in 1..366) fail("contact interval")
        }

        // 人物记忆（可选；缺键 = 空）。
        val personFacts = root.optJSONArray("personFacts")?.let { arr ->
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                PersonFactEntity(
                    id = o.getString("id"), personId = o.getString("personId"),
                    category = o.getString("category"),
                    label = if (o.has("label")) o.getString("label") else null,
                    content = o.getString("content"),
                    recordedEpochDay = o.getLong("recordedEpochDay"),
                    createdAt = o.getLong("createdAt"), updatedAt = o.getLong("updatedAt"),
                )
            }
        } ?: emptyList()
        uniqueIds(personFacts.map { it.id }, "personFacts")
        // category is checked untrimmed (1..32 chars). content must contain non-space text and be
        // at most 100 chars. label, if present, is at most 20 chars. recordedEpochDay must not be
        // negative.
        personFacts.forEach {
            if (it.personId !in personIds) fail("personFact->person")
            if (it.category.isEmpty() || it.category.length > 32) fail("fact category")
            if (it.content.trim().isEmpty() || it.content.length > 100) fail("fact content")
            if (it.label != null && it.label.length > 20) fail("fact label")
            if (it.recordedEpochDay < 0L) fail("fact day")
        }

        // 回家探望（可选；缺键 = 空）。
        val homeVisits = root.optJSONArray("homeVisits")?.let { arr ->
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // memberIds defaults to an empty list when the key is absent.
                val members = o.optJSONArray("memberIds")?.let { ma ->
                    (0 until ma.length()).map { ma.getString(it) }
                } ?: emptyList()
                HomeVisitBackup(
                    id = o.getString("id"), intervalDays = o.getInt("intervalDays"),
                    createdAt = o.getLong("createdAt"), updatedAt = o.getLong("updatedAt"),
                    memberIds = members,
                )
            }
        } ?: emptyList()
        // id 唯一；intervalDays ∈ 1..366；createdAt/updatedAt ≥ 0。
        uniqueIds(homeVisits.map { it.id }, "homeVisits")
        homeVisits.forEach { visit ->
            if (visit.intervalDays !in 1..366) fail("homeVisit interval")
            if (visit.createdAt < 0L || visit.updatedAt < 0L) fail("homeVisit time")
        }

        // 孕育周期（可选；缺键 = 空）。
        val pregnancies = root.optJSONArray("pregnancies")?.let { arr ->
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                val id = o.getString("id")
                // 无 birthMinutes 键 → 空；每项须在 0..1439
                val birthMinutes = o.optJSONObject("birthMinutes")?.let { bo ->
                    bo.keys().asSequence().associateWith { k ->
                        bo.getInt(k).also { if (it !in 0..1439) fail("birthMinutes range") }
                    }
                } ?: emptyMap()
                // Repeated baby ids collapse to one, so a baby is listed once per pregnancy.
                val born = o.optJSONArray("babyIds")?.let { ba ->
                    (0 until ba.length()).map { ba.getString(it) }.distinct()
                } ?: emptyList()
                // personId, dueEpochDay and timestamps are required, and status must be a
                // PregnancyStatus name. lmpEpochDay and endedEpochDay are optional.
                val entity = PregnancyEntity(
                    id = id, personId = o.getString("personId"),
                    dueEpochDay = o.getLong("dueEpochDay"),
                    lmpEpochDay = if (o.has("lmpEpochDay")) o.getLong("lmpEpochDay") else null,
                    status = enumOf(PregnancyStatus::class.java, o.optString("status", null), "pregnancy status").name,
                    endedEpochDay = if (o.has("endedEpochDay")) o.getLong("endedEpochDay") else null,
                    createdAt = o.getLong("createdAt"), updatedAt = o.getLong("updatedAt"),
                )
                // 只保留指向已存在人物的宝宝
                entity to born.filter { it in personIds }.map { PregnancyBabyEntity(entity.id, it, birthMinutes[it]) }
            }
        } ?: emptyList()

        // 孕育周期校验：id 唯一、personId 已存在。
        uniqueIds(pregnancies.map { it.first.id }, "pregnancies")
        pregnancies.forEach { (p, _) ->
            if (p.personId !in personIds) fail("pregnancy->person")
        }
        // Built from the parsed pregnancies. It drives the pregnancyId repair for tasks just below
        // and for checklists further on.
        val pregnancyIds = pregnancies.map { it.first.id }.toSet()

        // pregnancyId 指向不存在妊娠的事项置 null，而不是整份 fail。
        val tasksFixed: List<Pair<FamilyTaskEntity, List<FamilyTaskOffsetEntity>>> =
            tasks.map { (t, offs) ->
                val fixed = if (t.pregnancyId == null || t.pregnancyId in pregnancyIds) t
                else t.copy(pregnancyId = null)
                fixed to offs
            }
        // Taken from the original tasks; the pregnancy fix changes no ids, so checklist items can
        // still be matched against this set.
        val taskIds = tasks.map { it.first.id }.toHashSet()

        // 清单（可选；缺键 = 空）。认不出的 kind 跳过整张清单。
        val checklistsRaw = root.optJSONArray("checklists")?.let { arr ->
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.getJSONObject(i)
                val id = o.getString("id")
                // An unknown or missing kind drops the checklist with all its items, and those
                // items never reach the id or title checks below.
                val kindName = runCatching { ChecklistKind.valueOf(o.optString("kind", "")) }
                    .getOrElse { return@mapNotNull null }.name
                val items = o.optJSONArray("items")?.let { ia ->
                    (0 until ia.length()).map { j ->
                        val io = ia.getJSONObject(j)
                        // Items are built by position. The second argument is the enclosing
                        // checklist id, not a value read from the item.
                        ChecklistItemEntity(
                            io.getString("id"),
                            id,
                            io.getString("groupName"),
                            io.getString("title"),
                            if (io.has("note")) io.getString("note") else null,
                            io.optBoolean("checked", false),
                            io.optInt("sortOrder", 0),
                            if (io.isNull("personId")) null else io.optString("personId", null),
                            if (io.isNull("taskId")) null else io.optString("taskId", null),
                            io.getLong("createdAt"),
                            io.getLong("updatedAt"),
                        )
                    }
                } ?: emptyList()
                // personId and pregnancyId accept null or a missing key; their targets are checked
                // afterwards.
                ChecklistEntity(
                    id = id,
                    kind = kindName,
                    title = o.getString("title"),
                    personId = if (o.isNull("personId")) null else o.optString("personId", null),
                    pregnancyId = if (o.isNull("pregnancyId")) null else o.optString("pregnancyId", null),
                    createdAt = o.getLong("createdAt"),
                    updatedAt = o.getLong("updatedAt"),
                ) to items
            }
        } ?: emptyList()

        // 清单校验：清单与条目 id 唯一；清单与条目 title trim 后非空且长度 ≤ 30；
        // personId / pregnancyId / taskId 指向已不存在的对象时置 null。
        uniqueIds(checklistsRaw.map { it.first.id }, "checklists")
        // Item ids must be unique across all kept checklists, not just within one.
        uniqueIds(checklistsRaw.flatMap { it.second }.map { it.id }, "checklistItems")
        val checklists: List<Pair<ChecklistEntity, List<ChecklistItemEntity>>> = checklistsRaw.map { (c, items) ->
            if (c.title.trim().isEmpty() || c.title.length > 30) fail("checklist title")
            items.forEach { i ->
                if (i.title.trim().isEmpty() || i.title.length > 30) fail("checklist item title")
            }
            // Dangling links are set to null instead of failing. A checklist whose pregnancyId
            // names no parsed pregnancy keeps its items but loses that link.
            val cFixed = c.copy(
                personId = c.personId?.takeIf { it in personIds },
                pregnancyId = c.pregnancyId?.takeIf { it in pregnancyIds },
            )
            val itemsFixed = items.map { i ->
                i.copy(
                    personId = i.personId?.takeIf { it in personIds },
                    taskId = i.taskId?.takeIf { it in taskIds },
                )
            }
            cFixed to itemsFixed
        }

        // 孕育庆祝日：认不出的 kind 或指向已不存在的人 → 跳过该行（不 fail 整份）。
        val babyCelebrations = root.optJSONArray("babyCelebrations")?.let { arr ->
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.getJSONObject(i)
                val kindName = runCatching { BabyCelebrationKind.valueOf(o.optString("kind", "")) }
                    .getOrElse { return@mapNotNull null }.name
                val personId = o.getString("personId")
                // A celebration for an unknown person is dropped. Kept rows still require
                // epochDay.
                if (personId !in personIds) null else BabyCelebrationEntity(
                    personId = personId,
                    kind = kindName,
                    epochDay = o.getLong("epochDay"),
                )
            }
        } ?: emptyList()

        // 用药：认不出的 usage/meal 或指向已不存在的人 → 跳过该药单；
        // name trim 后非空且 ≤30、dose/spec ≤20、purpose ≤30、note ≤200、courseDays ∈ 1..365；
        // times 去重排序、至多 4 个且每个在 0..1439，否则 fail。
        // courseDays 仅 SHORT_COURSE 保留，refillEpochDay 仅 LONG_TERM 保留，AS_NEEDED 不带时刻。
        val medications = root.optJSONArray("medications")?.let { arr ->
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.getJSONObject(i)
                // usage is checked before person, so an unknown usage skips the row even for a
                // known person.
                val usage = runCatching { MedUsage.valueOf(o.optString("usage", "")) }
                    .getOrElse { return@mapNotNull null }
                // A present, non-null meal must be a valid MedMeal name or the row is skipped. A
                // missing or null meal is stored as null.
                val meal = if (!o.isNull("meal") && o.has("meal")) {
                    runCatching { MedMeal.valueOf(o.getString("meal")) }.getOrElse { return@mapNotNull null }
                } else null
                val personId = o.getString("personId")
                if (personId !in personIds) return@mapNotNull null
                val name = o.getString("name")
                // The emptiness test trims, but the 30 limit applies to the untrimmed name.
                if (name.trim().isEmpty() || name.length > 30) fail("med name")
                val dose = if (o.has("dose")) o.getString("dose") else null
                if (dose != null && dose.length > 20) fail("med dose")
                val spec = if (o.has("spec")) o.getString("spec") else null
                if (spec != null && spec.length > 20) fail("med spec")
                val purpose = if (o.has("purpose")) o.getString("purpose") else null
                if (purpose != null && purpose.length > 30) fail("med purpose")
                val note = if (o.has("note")) o.getString("note") else null
                if (note != null && note.length > 200) fail("med note")
                val courseDays = if (o.has("courseDays")) o.getInt("courseDays") else null
                if (courseDays != null && courseDays !in 1..365) fail("med courseDays")
                // times are deduplicated and sorted before the limit: [480, 480, 1200, 60] becomes
                // [60, 480, 1200] and passes. Five distinct values, or any value outside 0..1439,
                // fail.
                val timesDistinct = o.optJSONArray("times")?.let { ta ->
                    (0 until ta.length()).map { ta.getInt(it) }.distinct().sorted()
                } ?: emptyList()
                if (timesDistinct.size > 4 || timesDistinct.any { it !in 0..1439 }) fail("med times")
                val refillEpochDay = if (o.has("refillEpochDay")) o.getLong("refillEpochDay") else null
                val stoppedEpochDay = if (o.has("stoppedEpochDay")) o.getLong("stoppedEpochDay") else null
                // courseDays and refillEpochDay are checked even when the usage then discards
                // them. For AS_NEEDED, times still pass the same checks and are then dropped.
                MedicationEntity(
                    id = o.getString("id"),
                    personId = personId,
                    name = name,
                    dose = dose,
                    spec = spec,
                    meal = meal?.name,
                    usage = usage.name,
                    courseDays = courseDays.takeIf { usage == MedUsage.SHORT_COURSE },
                    startEpochDay = o.getLong("startEpochDay"),
                    purpose = purpose,
                    note = note,
                    refillEpochDay = refillEpochDay.takeIf { usage == MedUsage.LONG_TERM },
                    stoppedEpochDay = stoppedEpochDay,
                    createdAt = o.getLong("createdAt"),
                    updatedAt = o.getLong("updatedAt"),
                ) to if (usage == MedUsage.AS_NEEDED) emptyList() else timesDistinct.map { MedicationTimeEntity("", it) }
            }.map { (m, times) -> m to times.map { it.copy(m.id) } }  // 时刻行归属到所在药单
        } ?: emptyList()
        // Counts only kept medications, so the id of a skipped row is never compared.
        uniqueIds(medications.map { it.first.id }, "medications")

        // medicationPrefs：personId 指向已不存在的人 → 跳过该行。
        val medicationPrefs = root.optJSONArray("medicationPrefs")?.let { arr ->
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.getJSONObject(i)
                // A prefs row for an unknown person is dropped. courseRefillEnabled defaults to
                // true, and onTimeEnabled stays null when the key is missing or null.
                val personId = o.getString("personId")
                if (personId !in personIds) null else MedicationPersonPrefsEntity(
                    personId = personId,
                    courseRefillEnabled = o.optBoolean("courseRefillEnabled", true),
                    onTimeEnabled = if (!o.isNull("onTimeEnabled") && o.has("onTimeEnabled")) {
                        o.getBoolean("onTimeEnabled")
                    } else {
                        null
                    },
                )
            }
        } ?: emptyList()

        // callQuestions：personId 指向已不存在的人 → 跳过该问题；text trim 后非空且 ≤40，否则 fail。
        val callQuestions = root.optJSONArray("callQuestions")?.let { arr ->
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.getJSONObject(i)
                // Questions for unknown persons are dropped before the text check, so their text
                // is never validated.
                val personId = o.getString("personId")
                if (personId !in personIds) return@mapNotNull null
                val text = o.getString("text")
                // Emptiness is tested after trimming, but the MAX_TEXT limit applies to the
                // untrimmed text.
                if (text.trim().isEmpty() || text.length > CallQuestionRepository.MAX_TEXT) fail("callQuestion text")
                CallQuestionEntity(
                    id = o.getString("id"), personId = personId, text = text,
                    keep = o.optBoolean("keep", false),
                    createdAt = o.getLong("createdAt"), updatedAt = o.getLong("updatedAt"),
                )
            }
        } ?: emptyList()
        // Uniqueness and the per-person cap of CallQuestionRepository.MAX_PER_PERSON count only
        // questions kept after unknown persons are dropped.
        uniqueIds(callQuestions.map { it.id }, "callQuestions")
        // 每人至多 10 条
        callQuestions.groupBy { it.personId }.values.forEach { group -> if (group.size > CallQuestionRepository.MAX_PER_PERSON) fail("callQuestion limit") }

        // 头像文件名校验（防绝对路径/路径穿越）；zip 中缺失的头像直接跳过。
        val avatarFiles = persons.mapNotNull { p -> p.avatarPath?.removePrefix("avatars/") }
        avatarFiles.forEach {
            // The pattern allows only letters, digits, _, . and -, so any / or \ is rejected. "."
            // and ".." are excluded separately because the pattern alone would match them.
            if (!AVATAR_NAME.matches(it) || it == "." || it == "..") fail("avatar name")
        }
        // Only avatars named by a person are taken from the zip, and other avatar entries are
        // ignored. A person whose file is absent keeps its avatarPath, while the avatars map has
        // no entry for it.
        val avatars = avatarFiles.mapNotNull { name -> files["avatars/$name"]?.let { name to it } }.toMap()

        val settings = root.optJSONObject("settings")?.let {
            // Minute settings go through optInt with -1 as the fallback and must land in 0..1439,
            // so 1500 or a non-number becomes null. A missing settings object gives null settings.
            BackupSettings(
                themeMode = enumOf(ThemeMode::class.java, it.optString("themeMode", null), "themeMode"),
                remindersEnabled = it.optBoolean("remindersEnabled", true),
                // 可选设置：key 缺失或显式 null → null；有值则按类型读取，越界值丢弃为 null。
                fontScale = it.optString("fontScale").takeIf { s -> s.isNotBlank() },
                titleStyle = it.optString("titleStyle").takeIf { s -> s.isNotBlank() },
                // 提醒时刻：值须在 0..1439
                reminderMinuteOfDay = if (it.isNull("reminderMinuteOfDay")) null
                    else it.optInt("reminderMinuteOfDay", -1).takeIf { m -> m in 0..1439 },
                contactReminderMinuteOfDay = if (it.isNull("contactReminderMinuteOfDay")) null
                    else it.optInt("contactReminderMinuteOfDay", -1).takeIf { m -> m in 0..1439 },
                taskReminderMinuteOfDay = if (it.isNull("taskReminderMinuteOfDay")) null
                    else it.optInt("taskReminderMinuteOfDay", -1).takeIf { m -> m in 0..1439 },
                taskRemindersEnabled = if (it.isNull("taskRemindersEnabled")) null else it.optBoolean("taskRemindersEnabled", true),
                // 祭祀提醒：总开关 / 提醒时刻 / 日集 / 中元日（14 或 15）；越界值丢弃为 null。
                tombRemindersEnabled = if (it.isNull("tombRemindersEnabled")) null else it.optBoolean("tombRemindersEnabled", true),
                tombReminderMinuteOfDay = if (it.isNull("tombReminderMinuteOfDay")) null
                    else it.optInt("tombReminderMinuteOfDay", -1).takeIf { m -> m in 0..1439 },
                tombDays = if (it.isNull("tombDays")) null else it.optJSONArray("tombDays")?.let { a ->
                    (0 until a.length()).map { j -> a.getString(j) }.toSet()
                },
                tombZhongyuanDay = if (it.isNull("tombZhongyuanDay")) null else it.optInt("tombZhongyuanDay", -1).takeIf { d -> d == 14 || d == 15 },
                tombExcludedPersonIds = if (it.isNull("tombExcludedPersonIds")) null
                    else it.optJSONArray("tombExcludedPersonIds")?.let { a ->
                        (0 until a.length()).map { j -> a.getString(j) }.toSet()
                    },
                tombIncludedPersonIds = if (it.isNull("tombIncludedPersonIds")) null
                    else it.optJSONArray("tombIncludedPersonIds")?.let { a ->
                        (0 until a.length()).map { j -> a.getString(j) }.toSet()
                    },
                homeVisitHolidayNudge = if (it.isNull("homeVisitHolidayNudge")) null else it.optBoolean("homeVisitHolidayNudge", true),
                medRemindersEnabled = if (it.isNull("medRemindersEnabled")) null else it.optBoolean("medRemindersEnabled", true),
                // 用药提醒时刻：越界值丢弃为 null
                medReminderMinuteOfDay = if (it.isNull("medReminderMinuteOfDay")) null
                    else it.optInt("medReminderMinuteOfDay", -1).takeIf { m -> m in 0..1439 },
                medOnTimeEnabled = if (it.isNull("medOnTimeEnabled")) null else it.optBoolean("medOnTimeEnabled", true),
                licenseCode = if (it.isNull("licenseCode")) null else it.optString("licenseCode", "").ifEmpty { null },
            )
        }
        // Summary counts come from the parsed lists. Birthdays and anniversaries split the dates
        // by isBirthday, tasks counts every parsed task, and selfName is the first isSelf person,
        // of whom there is at most one after the earlier check.
        return RestorePlan(
            summary = BackupSummary(
                createdAt = if (root.has("createdAt")) root.getLong("createdAt") else null,
                appVersion = root.optString("appVersion", null)?.takeIf { s -> s.isNotEmpty() },
                persons = persons.size,
                relationships = relationships.size,
                birthdays = dates.count { it.type.isBirthday },
                avatars = avatars.size,
                tasks = tasks.size,
                anniversaries = dates.count { !it.type.isBirthday },
                selfName = persons.firstOrNull { it.isSelf }?.name,
            ),
            persons = persons, phones = phones, relationships = relationships, importantDates = dates,
            prefs = prefs, customTitles = customTitles, tasks = tasksFixed, contactLogs = contactLogs,
            contactPlans = contactPlans, personFacts = personFacts, homeVisits = homeVisits,
            pregnancies = pregnancies, checklists = checklists, babyCelebrations = babyCelebrations,
            medications = medications, medicationPrefs = medicationPrefs, callQuestions = callQuestions,
            settings = settings, avatars = avatars,
            purpose = root.optString("purpose", "backup"),
            sharedBy = if (root.isNull("sharedBy")) null else root.optString("sharedBy", null),
            personOrigins = personOrigins,
        )
    }

    /**
     * Returns Nothing, so callers can use it in expression position, after ?: or inside also, and
     * the compiler treats code after the call as unreachable.
     */
    private fun fail(reason: String): Nothing =
        throw BackupCrypto.BackupFailure(BackupError.InvalidContent(reason))

    /**
     * Used with matches, so the whole name must fit the class; a name with one bad character
     * anywhere is rejected.
     */
    private val AVATAR_NAME = Regex("[A-Za-z0-9_.-]+")

    // 非法或缺失的枚举名一律归为 InvalidContent。
    private fun <T : Enum<T>> enumOf(cls: Class<T>, v: String?, what: String): T =
        try {
            // A null name becomes the empty string, which valueOf rejects, so missing and unknown
            // names both end in fail("enum <what>").
            java.lang.Enum.valueOf(cls, v ?: "")
        } catch (_: Exception) {
            fail("enum $what")
        }

    private fun uniqueIds(ids: List<String>, what: String) {
        // Compares the set size with the list size: [a, b, a] gives 2 against 3 and fails with
        // "duplicate id in <what>".
        if (ids.toSet().size != ids.size) fail("duplicate id in $what")
    }

    /** ISO 日字符串 → epochDay；解析失败一律 InvalidContent。 */
    private fun parseIsoDay(s: String, what: String): Long =
        try {
            // Accepts only the ISO-8601 local date form read by LocalDate.parse. Any parse error
            // becomes InvalidContent carrying the given label, the same wrapper fail uses.
            LocalDate.parse(s).toEpochDay()
        } catch (_: Exception) {
            throw BackupCrypto.BackupFailure(BackupError.InvalidContent(what))
        }
}
