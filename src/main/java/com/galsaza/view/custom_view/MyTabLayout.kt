package com.galsaza.view.custom_view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout
import com.galsaza.view.pagesmsccontent.search.model.SearchType

/** A TabLayout filled from search types: one tab each, labelled with its name, its id as the tab's tag. */
class MyTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs) {

    fun setTabs(types: List<SearchType>) {
        removeAllTabs()
        for (type in types) {
            addTab(newTab().setText(type.name).setTag(type.id))
        }
    }
}
