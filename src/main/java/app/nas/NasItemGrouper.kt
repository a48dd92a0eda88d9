package app.nas

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.adapter.PhoneHeaderItem
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.adapter.PhoneMusicItem
import utils.AppUtils2

/** Groups and indexes NAS items by their first letter, inserting section headers. */
object NasItemGrouper {

    /** Returns the upper-case first letter of the track name, or `#` if it is not A-Z. */
    private fun indexLetter(item: NasPlayItem): String {
        val name = item.trackName
        val first =
            if (AppUtils2.isEmpty(name)) ""
            else AppUtils2.toLetters(name[0].toString())[0].toString().uppercase()
        // Digits, symbols and an empty name all share the single "#" section.
        return if (first.matches(Regex("[A-Z]"))) first else "#"
    }

    /**
     * Groups [items] by first letter, inserting a [PhoneHeaderItem] before
     * the first item of each letter not seen before.
     *
     * @return a pair of (adapter items with headers, ordered list of index section names)
     */
    fun groupByLetter(items: List<NasPlayItem>): Pair<ArrayList<Any>, ArrayList<String>> {
        val data = ArrayList<Any>(items.size)
        val headers = ArrayList<String>()
        var currentKey = ""
        for (item in items.groupBy { indexLetter(it) }.values.flatten()) {
            val key = indexLetter(item)
            // Items are visited grouped by letter, in order of each letter's first appearance, so
            // every letter gets one header. Example: A1, B1, A2 gives headers [A, B] and data [A,
            // A1, A2, B, B1].
            if (key != currentKey && !headers.contains(key)) {
                data.add(PhoneHeaderItem(key))
                headers.add(key)
                currentKey = key
            }
            data.add(PhoneMusicItem(item))
        }
        return Pair(data, headers)
    }
}
