package k6

import com.zentalia.lpmsdeezer.bean.DeezerPlayItem

/** The addresses of the Deezer service pages the app opens first, on a settable base. */
object DeezerUrls {

    @JvmStatic
    var baseUrl = "https://api.deezer.com/"

    @JvmStatic
    fun homeUrl() = baseUrl + "home"

    @JvmStatic
    fun loginUrl() = baseUrl + "login"

    @JvmStatic
    fun libraryUrl() = baseUrl + "collection"

    /** The page of an entry, read in the order chosen for it when there is one. */
    @JvmStatic
    fun getItemUrl(item: DeezerPlayItem?): String? = item?.sort?.trackUrl ?: item?.trackUrl
}
