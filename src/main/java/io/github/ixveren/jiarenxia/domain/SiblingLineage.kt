/*
 * Three kinds of sibling tie: real, cousin, or title only.
 */
package io.github.ixveren.jiarenxia.domain

enum class SiblingLineage { REAL, COUSIN, TITLE_ONLY }
