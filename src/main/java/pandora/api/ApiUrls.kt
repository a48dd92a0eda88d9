package pandora.api

/** The addresses of the Pandora JSON API methods that PandoraService calls, on a settable base. */
object ApiUrls {

    @JvmStatic
    var baseUrl = "https://tuner.pandora.com/services/json/"

    private fun method(name: String) = "$baseUrl?method=$name"

    /** A station made from a music token. */
    @JvmStatic
    fun musicTokenUrl() = method("station.createStation")

    @JvmStatic
    fun favoriteUrl() = method("station.addFeedback")

    @JvmStatic
    fun stationListUrl() = method("user.getStationList")

    @JvmStatic
    fun stationDetailsUrl() = method("station.getStation")

    @JvmStatic
    fun searchUrl() = method("music.search")
}
