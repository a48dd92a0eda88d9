/*
 * Builds a SizedMap presized to the number of pairs and puts each pair into it in argument order.
 */
package pair.maps

abstract class PairMaps {

    companion object {
        @JvmStatic
        fun <K, V> mapOf(vararg pairs: Pair<K, V>): SizedMap<K, V> {
            val map = SizedMap<K, V>(pairs.size)
            pairs.forEach { (k, v) ->
                map.put(k, v)
            }
            return map
        }
    }

}
