package action

import android.widget.ImageView
import com.zentalia.wiimu.common.widget.titlebar.TitleBar

/** A title bar action shown as an icon. */
class IconAction(bar: TitleBar, resId: Int, position: TitleBar.APosition?) : BarAction<ImageView>(bar, position) {

    private val view = ImageView(bar.context).apply { setImageResource(resId) }

    override fun getView(): ImageView = view
}
