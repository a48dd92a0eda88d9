package settings

/** A point of a frequency chart: x (frequency or tick position) and y (level in dB). */
data class ChartPoint(val x: Float, val y: Float)
