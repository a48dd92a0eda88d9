package analytics

import com.zentalia.statisticslibrary.StatisticManager

/** Records from which entry (source type) the user started a device setup. */
object AnalyticsTracker {
    fun trackSource(source: String) {
        StatisticManager.getInstance().ReportRecord_now("INFO", "SetupSource", mapOf("source" to source))
    }
}
