/*
 * Lists the task categories: insurance, certificates, ID expiry, checkups and custom tasks.
 */
package io.github.ixveren.jiarenxia.core.model

enum class TaskKind {
    INSURANCE_PREMIUM,
    MEDICAL_INSURANCE,
    PENSION_CERT,
    ID_EXPIRY,
    CHECKUP,
    CUSTOM,
}
