package units

import i18n.Localizer
import java.util.Locale

object Summaries {
    /** The regions that use imperial units. */
    private val IMPERIAL_REGIONS = setOf("US", "LR", "MM")

    fun getUnitsSummary(): String =
        Localizer.get(if (Locale.getDefault().country in IMPERIAL_REGIONS) "Imperial" else "Metric")
}
