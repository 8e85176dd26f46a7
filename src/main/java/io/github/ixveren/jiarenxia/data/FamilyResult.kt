/*
 * Wraps a repository outcome as either a value or a FamilyError.
 */
package io.github.ixveren.jiarenxia.data

sealed interface FamilyResult<out T> {
  data class Success<T>(val value: T) : FamilyResult<T>
  data class Failure(val error: FamilyError) : FamilyResult<Nothing>
}
