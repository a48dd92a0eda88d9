/*
 * Search sources must implement search; paging is optional and does nothing by default.
 */
package com.galsaza.action.unifiedsearch

import callback2.DataCallback
import search.SearchItem2

abstract class UnifiedSearchSource {
    abstract fun search(searchItem: SearchItem2, callback: DataCallback)

    open fun loadNextPage(pageType: Int, callback: DataCallback) = Unit
}
