/*
 * Implements IdGenerator by returning a new random UUID string each call.
 */
package io.github.ixveren.jiarenxia.data

import java.util.UUID
import javax.inject.Inject

class UuidIdGenerator @Inject constructor() : IdGenerator {
    override fun newId(): String = UUID.randomUUID().toString()
}
