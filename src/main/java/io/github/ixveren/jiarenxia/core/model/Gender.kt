/*
 * Two gender values, MALE and FEMALE, with no extra data.
 */
package io.github.ixveren.jiarenxia.core.model

enum class Gender { MALE, FEMALE }
