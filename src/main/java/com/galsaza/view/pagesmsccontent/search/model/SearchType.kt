package com.galsaza.view.pagesmsccontent.search.model

/** One tab of the search page: the search type id the results are asked for, and its label. */
data class SearchType(val id: Int, val name: String)
