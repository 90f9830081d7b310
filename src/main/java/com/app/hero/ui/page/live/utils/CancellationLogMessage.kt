/*
 * Supplies the fixed log text for a cancelled live scheduling job.
 */
package com.app.hero.ui.page.live.utils

internal object CancellationLogMessage : () -> String {
    override fun invoke(): String {
        return "JobCancellationException: ScheduleOkeLiveJob"
    }
}
