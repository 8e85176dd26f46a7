package io.github.ixveren.jiarenxia.data

import javax.inject.Inject

/** Default wall-clock implementation backed by [System.currentTimeMillis]. */
class SystemTimeSource @Inject constructor() : TimeSource {
    /**
     * Epoch milliseconds from the wall clock, which can jump if system time changes.
     */
    override fun now(): Long = System.currentTimeMillis()
}
