/*
 * Supplies the current moment as a Long through one replaceable method.
 */
package io.github.ixveren.jiarenxia.data

/** 抽象现在时刻。 */
interface TimeSource {
    fun now(): Long
}
