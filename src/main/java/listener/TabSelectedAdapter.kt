package listener

import com.google.android.material.tabs.TabLayout

/** A TabLayout listener that does nothing, so a user overrides only the calls it needs. */
open class TabSelectedAdapter : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {}
    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}
}
