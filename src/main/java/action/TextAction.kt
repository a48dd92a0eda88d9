package action

import android.widget.TextView
import com.zentalia.wiimu.common.widget.titlebar.TitleBar

/** A title bar action shown as a text. */
class TextAction(bar: TitleBar, text: String?, position: TitleBar.APosition?) : BarAction<TextView>(bar, position) {

    private val view = TextView(bar.context).apply { this.text = text }

    override fun getView(): TextView = view
}
