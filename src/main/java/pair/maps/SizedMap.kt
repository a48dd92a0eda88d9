package pair.maps

/**
 * A map sized up front for the given number of entries, so filling it does not rehash; entries
 * keep the order they were put in.
 */
class SizedMap<K, V>(expectedSize: Int) : LinkedHashMap<K, V>(if (expectedSize < 3) expectedSize + 1 else (expectedSize / 0.75f + 1f).toInt())
