@file:JvmName("ContactRepositoryKt")

package io.github.ixveren.jiarenxia.data

import io.github.ixveren.jiarenxia.core.model.ContactLog
import io.github.ixveren.jiarenxia.core.model.ContactMethod
import io.github.ixveren.jiarenxia.data.db.ContactLogEntity

/** 未知的联系方式回退为 OTHER。 */
internal fun ContactLogEntity.toModel(): ContactLog = ContactLog(
    id,
    personId,
    atMillis,
    runCatching { ContactMethod.valueOf(method) }.getOrDefault(ContactMethod.OTHER),
    note
)
