/*
 * Dose timing against a meal; Medication.meal is nullable, so none may be set.
 */
package io.github.ixveren.jiarenxia.core.model

enum class MedMeal { BEFORE, AFTER, WITH }
