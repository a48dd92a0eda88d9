package app.resources3

/** The localized string whose resource name is this string. */
fun String.ls(): String = ResourceUtils.getString(this)
