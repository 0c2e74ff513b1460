/*
 * Holds app-wide numbers: the random ranges for each progress tick and an in-memory count of
 * finished installs.
 */
package common

/**
 * Each progress tick draws a run length in ms from durationRange and a step count from stepsRange.
 */
object ProgressConfig {
    val durationRange = 2000L..4000L
    val stepsRange = 20..40
}

/**
 * Completed installs in this run of the app.
 */
object ModCounter {
    var value = 0
}
