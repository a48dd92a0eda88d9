package amazonplay

import amazonmusic.AmazonItemConverter
import androidx.fragment.app.Fragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayHeader
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem
import com.zentalia.lpmsamazonmusicui.page.FragAMIndex
import v4.AppContext

/**
 * Opens an Amazon Music entry: a track (5) or station (4) plays on the speaker, any other entry
 * (playlist, album, artist, a browse node) opens its page. fatherItem, when given, is the entry
 * the played track was picked from.
 */
object AmazonPlayHelper {

    @JvmStatic
    fun openItem(item: AmazonPlayItem?, fatherItem: AmazonPlayItem?, header: AmazonPlayHeader?, fragment: Fragment?) {
        item ?: return
        if (item.itemType == 5 || item.itemType == 4) {
            val list = AmazonItemConverter.getInstance().convert(header, item, true)
            if (fatherItem != null) (list.header as AmazonPlayHeader).fatherPlayItem = fatherItem
            AppContext.accountService.playMusicList(fragment?.activity, list, item.trackId)
        } else {
            FragmentNavigator.replaceFragment(fragment, FragAMIndex().apply { setStartItem(item) }, true)
        }
    }
}
