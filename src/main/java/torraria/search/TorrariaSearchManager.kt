/*
 * Runs catalog searches for a unified search and opens detail pages for chosen results. search
 * checks whether the service is disabled; searchAsync then runs doSearch on an RxJava io thread.
 * doSearch requires a logged-in user, answers from the per-user cache when it can, and otherwise
 * calls searchCatalog with the type name that matches the item's numeric type. Each catalog answer
 * is mapped to a music list, cached under the current user id and query, and passed to the
 * DataCallback with source "Rhapsody". openDetail uses the same numeric types to choose a detail
 * fragment.
 */
package torraria.search

import android.text.TextUtils
import androidx.fragment.app.Fragment
import app.rhapsody.TorrariaSearchListener
import app.rhapsody.RhapsodyAccount
import app.rhapsody.RhapsodyService
import callback2.DataCallback
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaPlayItem
import com.galsaza.action.unifiedsearch.UnifiedSearchSource
import com.galsaza.action.unifiedsearch.model.UnifiedSearchResult
import com.galsaza.model.local_music.LocalMusicHelper
import com.galsaza.model.rhapsody.Album
import com.galsaza.model.rhapsody.Artist
import com.galsaza.model.rhapsody.Playlists
import com.galsaza.model.rhapsody.Tracks
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyAlbumDetail
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyArtistDetail
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyPlaylistTracks
import converter.RhapsodyMusicListMapper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import search.SearchItem2
import search.SearchResult2

class TorrariaSearchManager:UnifiedSearchSource() {
    companion object{
        private val TAG = "TorrariaSearchManager"
        private val PAGE_SIZE = 100

        /**
         * Created eagerly with the companion, so getInstance returns this one object, and every
         * caller shares the cache and current user below.
         */
        private var instance:TorrariaSearchManager = TorrariaSearchManager()

        fun getInstance():TorrariaSearchManager{
            return instance
        }

    }
    // user id -> (query -> cached result)
    private val resultCache:MutableMap<String, MutableMap<String, UnifiedSearchResult>> = mutableMapOf()
    /**
     * doSearch sets this before any cache read, and cacheResult reads it when a catalog answer
     * arrives; it stays empty until a logged-in user searches.
     */
    private var currentUserId:String = ""

    private fun cacheResult(query:String?, item:LPPlayMusicList?){
        if (query == null || query.isEmpty()) {
            return
        }
        // An existing result for the same query under the current user is reused, so the item is
        // set on that object rather than on a new one.
        var result = getCachedResult(query)
        if (result == null) {
            result = UnifiedSearchResult()
        }
        result.setResultWithType(item)
        val keyResultMap:MutableMap<String, UnifiedSearchResult> =  mutableMapOf<String, UnifiedSearchResult>()
        keyResultMap[query] = result

        resultCache[currentUserId] = keyResultMap
    }


    fun getCachedResult(query:String):UnifiedSearchResult?{
        val queryResultMap = resultCache[currentUserId]
        return queryResultMap?.get(query)
    }

    private fun requestStationSearch(searchItem:SearchItem2, typeStr:String, emitter:ObservableEmitter<SearchResult2>){
        RhapsodyService.searchCatalog(
            PAGE_SIZE,searchItem.query,typeStr, false,object:TorrariaSearchListener{
                // The raw list is mapped using both the search item and the type name, cached
                // under the query, and then emitted.
                override fun onSuccess(list: MutableList<*>?, totalKey: String?, totalValue: String?) {
                    val result = SearchResult2()
                    result.result= (RhapsodyMusicListMapper.toMusicList(searchItem, typeStr, list))
                    cacheResult(searchItem.query, result.result)

                    result.source = "Rhapsody"
                    emitter.onNext(result)
                }
                override fun onFailure(cause: Throwable?, errorMsg: String?) {

                    // The cause's message is wrapped in a new Throwable, and searchAsync wraps it
                    // again, so the callback receives "Search torraria error: torraria search
                    // station failed:" followed by the message.
                    emitter.onError(Throwable("torraria search station failed:${cause?.localizedMessage}"))
                }

            })
    }

    private fun doSearch(searchItem: SearchItem2, emitter: ObservableEmitter<SearchResult2>){
        val userInfo = RhapsodyAccount.userInfo()
        // A missing user or an empty user id ends the search with an error before the cache or the
        // network is touched.
        if(userInfo == null || TextUtils.isEmpty(userInfo.userId)){
            Logger2.e("Music-Search", "$TAG:search:user not login")
            emitter.onError(Throwable("Torraria user not login"))
            return
        }
        currentUserId = userInfo.userId

        //check cache
        val cacheResult = getCachedResult(searchItem.query)
        // Example: a type 2 search for "x" gets the cached result for "x" under the current user
        // and asks it for type 2; only a non-null entry skips the network.
        val cache = cacheResult?.getResultWithType(searchItem.type)
        if (cache != null) {
            val result = SearchResult2()
            result.result= (cache)
            result.source = "Rhapsody"

            emitter.onNext(result)
        }
        else{

            // The numeric types map to catalog names as 1 playlist, 2 album, 3 artist and 5 track;
            // any other number, 4 included, is reported as an error.
            when(searchItem.type){
                1->requestStationSearch(searchItem, "playlist", emitter)
                2->requestStationSearch(searchItem, "album",emitter)
                3->requestStationSearch(searchItem, "artist",emitter)
                5->requestStationSearch(searchItem, "track",  emitter)
                else -> emitter.onError(Throwable("torraria other tracks"))
            }
        }
    }


    override fun search(searchItem: SearchItem2, callback: DataCallback) {

        // A disabled service is reported through callback.onError immediately on the calling
        // thread, and no Observable is created.
        if (LocalMusicHelper.isServiceDisabled("Rhapsody", null)) {
            callback.onError(Throwable("Torraria is disabled"), "Rhapsody")
        }
        else {
            searchAsync(searchItem, callback)
        }

    }

    fun searchAsync(searchItem: SearchItem2, callback: DataCallback?){

        // With subscribeOn(io) and no observeOn, doSearch starts on an io thread, and the callback
        // runs on whichever thread calls the emitter: the io thread for a cache hit, login failure
        // or unknown type, or the listener's thread for a catalog answer.
        Observable.create<SearchResult2> { emitter-> doSearch(searchItem, emitter) }
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<SearchResult2> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    callback?.onError(Throwable("Search torraria error: ${e.localizedMessage}"), "Rhapsody")
                    Logger2.e("Music-Search", "$TAG:search torraria error: ${e.localizedMessage}")
                }

                override fun onNext(item: SearchResult2) {
                    Logger2.e("Music-Search", "$TAG:search torraria success")
                    callback?.onSuccess(item)
                }
            })
    }

    /**
     * Items that are not TorrariaPlayItem, and unmatched type/class pairs, do nothing.
     */
    fun openDetail(header:LPPlayHeader?, item:LPPlayItem?, parent:Fragment?){
        if(item is TorrariaPlayItem){
            val realItem = item.convertToRealItem()
            val type = header?.headType
            // The header type is compared with the same numbers doSearch uses, and the converted
            // item must also be the matching model class before any fragment is shown.
            when {
                (type != null && type == 2)&&(realItem is Album)-> {
                    val fragment = FragRhapsodyAlbumDetail()
                    fragment.setAlbum(realItem)
                    FragmentNavigator.replaceFragment(parent, fragment, true)
                }
                (type != null && type == 5)&&(realItem is Tracks)-> {
                    // A track opens its album's detail page with the track's id marked as
                    // selected; a track without an album opens nothing.
                    val knownAlbum = realItem.album
                    if(knownAlbum != null){
                        val fragment = FragRhapsodyAlbumDetail()
                        fragment.setSelectedTrackId(realItem.id)
                        fragment.setAlbum(realItem.album)
                        FragmentNavigator.replaceFragment(parent, fragment, true)
                    }

                }
                (type != null && type == 3)&&(realItem is Artist) -> {

                    val fragment = FragRhapsodyArtistDetail()
                    fragment.setArtist(realItem)
                    FragmentNavigator.replaceFragment(parent, fragment, true)

                }
                (type != null && type == 1)&&(realItem is Playlists) -> {
                    val fragment = FragRhapsodyPlaylistTracks()
                    fragment.setPlaylist(realItem)
                    FragmentNavigator.replaceFragment(parent, fragment, true)
                }
                else->{}
            }

        }
    }


}
