package io.github.ixveren.jiarenxia.data

/** Generates unique ids. */
interface IdGenerator {
  /**
   * Each call must return an id not returned before.
   */
  fun newId(): String
}
