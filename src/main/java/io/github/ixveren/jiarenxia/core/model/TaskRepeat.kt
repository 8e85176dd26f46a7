/*
 * Lists how a task recurs: not at all, monthly or yearly.
 */
package io.github.ixveren.jiarenxia.core.model

enum class TaskRepeat {
    NONE,
    MONTHLY,
    YEARLY,
}
