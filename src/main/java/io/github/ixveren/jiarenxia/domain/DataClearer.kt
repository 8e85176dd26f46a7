/*
 * Declares one suspending run() that implementations use to clear all on-device data.
 */
package io.github.ixveren.jiarenxia.domain

/**
 * 清空本机全部数据。
 */
interface DataClearer {
    suspend fun run()
}
