/*
 * Declares a Dagger qualifier annotation that is kept in class files but hidden from runtime
 * reflection.
 */
package io.github.ixveren.jiarenxia.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier @Retention(AnnotationRetention.BINARY)
annotation class ApplicationScope
