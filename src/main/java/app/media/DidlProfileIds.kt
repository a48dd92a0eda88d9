/*
 * Ranks DIDL image profileID values, and DidlMetadataHelper sorts album-art URIs by this rank,
 * highest first.
 */
package app.media

object DidlProfileIds {
    //ProfileId
    val profileIdMap: Map<String, Int> = java.util.Map.of(
        "", 0,
        "JPEG_TN", 1,
        "JPEG_SM", 2,
        "JPEG_MED", 3,
        "JPEG_LRG", 4
    )
}
