/*
 * Shows a fixed list of four help links about cast audio and opens the tapped one in an external
 * viewer. initView builds the items, creates an ExploreAudioAdapter for the activity and attaches
 * it to the RecyclerView. bindSlots then registers the item listener on that adapter, so it must
 * run after initView. Each item takes its title from ResourceUtils and its URL from
 * ProjectConfigReader, and the done and back buttons both pop this fragment.
 */
package com.galsaza.view.pagesmsccontent.chromecast

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources3.ResourceUtils
import app.setup.ViewAdapter
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.utils.ProjectConfigReader
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors

class FragChromecastExploreAudio : FragChromecastBase(), ViewAdapter {

    private var headerView: View? = null
    private var backButton: Button? = null
    private var titleView: TextView? = null
    private var logoView: ImageView? = null
    private var subtitleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var doneButton: Button? = null

    private var adapter: ExploreAudioAdapter? = null
    /**
     * Starts out non-null, but buildItems still recreates the list if it is null and clears it
     * first, so calling buildItems again never duplicates entries.
     */
    private var items: ArrayList<ExploreAudioItem>? = ArrayList()

    /**
     * The order of additions is the order of rows: features, supported apps, tutorials, help
     * center. All four items use the same trailing icon name.
     */
    private fun buildItems() {
        if (items == null) {
            items = ArrayList()
        }
        items?.clear()

        val audioFeaturesItem = ExploreAudioItem()
        audioFeaturesItem.title = ResourceUtils.getString("NewDeviceList_Chromecast_Audio_Features")
        audioFeaturesItem.icon_more = "icon_chromecast_explore_audio_link"
        audioFeaturesItem.link = ProjectConfigReader().getString("chromecast_audio_features_url")
        items?.add(audioFeaturesItem)

        val audioAppsItem = ExploreAudioItem()
        audioAppsItem.title = ResourceUtils.getString("NewDeviceList_Supported_Audio_Apps")
        audioAppsItem.icon_more = "icon_chromecast_explore_audio_link"
        audioAppsItem.link = ProjectConfigReader().getString("chromecast_supported_audio_apps_url")
        items?.add(audioAppsItem)

        val audioTutorialsItem = ExploreAudioItem()
        audioTutorialsItem.title = ResourceUtils.getString("NewDeviceList_Chromecast_Audio_Tutorials")
        audioTutorialsItem.icon_more = "icon_chromecast_explore_audio_link"
        audioTutorialsItem.link = ProjectConfigReader().getString("chromecast_audio_tutorials_url")
        items?.add(audioTutorialsItem)

        val audioHelpCenterItem = ExploreAudioItem()
        audioHelpCenterItem.title = ResourceUtils.getString("NewDeviceList_Chromecast_Audio_Help_Center")
        audioHelpCenterItem.icon_more = "icon_chromecast_explore_audio_link"
        audioHelpCenterItem.link = ProjectConfigReader().getString("chromecast_audio_help_center_url")
        items?.add(audioHelpCenterItem)
    }

    /**
     * Unlike the enable screen, starting the activity is wrapped in try/catch, so a URL with no
     * handling app (ActivityNotFoundException) is printed instead of crashing.
     */
    private fun openUrl(url: String?) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        try {
            if (activity != null) {
                val intent = Intent()
                intent.setAction(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun bindSlots() {
        super.bindSlots()
        // The listener is attached only if initView created the adapter; with no activity the
        // adapter is null and the rows get no listener.
        adapter?.setListener(object : ExploreAudioAdapter.ExploreAudioListener {
            override fun onItemSelected(item: ExploreAudioItem?, position: Int) {
                openUrl(item?.link)
            }
        })
        // Done behaves exactly like back; both go through onBackKeyDown.
        doneButton?.setOnClickListener { onBackKeyDown() }
        backButton?.setOnClickListener { onBackKeyDown() }
    }

    override fun getAdaptRootView(): View? {
        return cview?.findViewById(R.id.contentContainer)
    }

    override fun initUtils() {
        super.initUtils()
        setupHeader(headerView)

        // Tints the list's own background with titleTextColor at 0.04f alpha; if the RecyclerView
        // has no background, nothing is tinted.
        recyclerView?.background?.let { background ->
            background.setTint(ResourceUtils.withAlpha(0.04f, ThemeColors.titleTextColor))
        }
        doneButton?.let { button ->
            button.background = ResourceUtils.createStatefulBackground(
                ResourceUtils.mutateDrawable(
                    WAApplication.instance.resources.getDrawable(R.drawable.btn_background)
                ),
                ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
            )
            button.setTextColor(ThemeColors.menuTextColor)
        }
    }

    override fun initView() {
        super.initView()
        val mView = cview
        headerView = mView?.findViewById(R.id.vheader)
        backButton = mView?.findViewById(R.id.vback)
        logoView = mView?.findViewById(R.id.iv_logo)
        subtitleView = mView?.findViewById(R.id.tv_label_1)
        titleView = mView?.findViewById(R.id.tv_label)
        recyclerView = mView?.findViewById(R.id.recycle_view)
        doneButton = mView?.findViewById(R.id.btn_done)

        titleView?.let { title ->
            title.setText(ResourceUtils.getString("NewDeviceList_Explore_Chromecast_Audio"))
            title.setTextColor(ThemeColors.titleTextColor)
        }

        logoView?.setImageDrawable(ResourceUtils.getDrawable("icon_chromecast_built_in_logo"))

        subtitleView?.let { subtitle ->
            subtitle.setText(ResourceUtils.getString("NewDeviceList_Explore_a_world_of_possibilities_with_Chromecast_Audio__Dive_into_our_curated_resources_below"))
            subtitle.setTextColor(ThemeColors.titleTextColor)
        }

        // The adapter needs the activity, so if the fragment is detached the adapter stays null
        // and the list shows no rows.
        buildItems()
        adapter = activity?.let { ExploreAudioAdapter(it) }
        adapter?.setItems(items)
        recyclerView?.setAdapter(adapter)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Always pops the top fragment and, unlike the enable screen, never changes any device
     * setting.
     */
    override fun onBackKeyDown() {
        super.onBackKeyDown()
        FragmentNavigator.popTopFragment(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Uses one layout with no tablet variant and is inflated with no parent.
        cview = inflater.inflate(R.layout.frag_chromecast_explore_audio, null)
        initView()
        bindSlots()
        initUtils()
        return cview
    }
}
