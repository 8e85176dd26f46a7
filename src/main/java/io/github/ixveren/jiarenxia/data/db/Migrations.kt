package io.github.ixveren.jiarenxia.data.db

import androidx.room.migration.Migration

/*
 * The steps from schema 1 up to 24 (the version AppDatabase_Impl opens). No schema older than 24
 * is known, so each step changes nothing: a file older than 24 runs through them and then fails
 * onValidateSchema. There is no real upgrade path from those versions.
 */
val MIGRATION_1_2: Migration = Migration(1, 2) {}
val MIGRATION_2_3: Migration = Migration(2, 3) {}
val MIGRATION_3_4: Migration = Migration(3, 4) {}
val MIGRATION_4_5: Migration = Migration(4, 5) {}
val MIGRATION_5_6: Migration = Migration(5, 6) {}
val MIGRATION_6_7: Migration = Migration(6, 7) {}
val MIGRATION_7_8: Migration = Migration(7, 8) {}
val MIGRATION_8_9: Migration = Migration(8, 9) {}
val MIGRATION_9_10: Migration = Migration(9, 10) {}
val MIGRATION_10_11: Migration = Migration(10, 11) {}
val MIGRATION_11_12: Migration = Migration(11, 12) {}
val MIGRATION_12_13: Migration = Migration(12, 13) {}
val MIGRATION_13_14: Migration = Migration(13, 14) {}
val MIGRATION_14_15: Migration = Migration(14, 15) {}
val MIGRATION_15_16: Migration = Migration(15, 16) {}
val MIGRATION_16_17: Migration = Migration(16, 17) {}
val MIGRATION_17_18: Migration = Migration(17, 18) {}
val MIGRATION_18_19: Migration = Migration(18, 19) {}
val MIGRATION_19_20: Migration = Migration(19, 20) {}
val MIGRATION_20_21: Migration = Migration(20, 21) {}
val MIGRATION_21_22: Migration = Migration(21, 22) {}
val MIGRATION_22_23: Migration = Migration(22, 23) {}
val MIGRATION_23_24: Migration = Migration(23, 24) {}
