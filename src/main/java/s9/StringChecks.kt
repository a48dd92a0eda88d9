package s9

/** Null-safe emptiness checks of the common widgets and models. */
fun CharSequence?.isNullOrEmpty(): Boolean = this == null || this.length == 0

fun CharSequence?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()
