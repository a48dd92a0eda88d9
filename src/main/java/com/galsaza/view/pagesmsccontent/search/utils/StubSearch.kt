/*
 * Search source with no lookups: emitNothing returns without touching the emitter, so it never
 * emits or completes.
 */
package com.galsaza.view.pagesmsccontent.search.utils

import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import io.reactivex.FlowableEmitter

object StubSearch : SearchSource() {

    fun emitNothing(emitter: FlowableEmitter<List<SearchItem>>) {
        // This source provides no results.
    }

}
