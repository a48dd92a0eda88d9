package action

import android.view.View
import android.widget.TextView
import com.zentalia.wiimu.common.widget.titlebar.TitleBar

/** A title bar action shown as a text. */
class TextAction(bar: TitleBar, text: String?, position: TitleBar.APosition?) : BarAction<TextView>(bar, position) {

    private val view = TextView(bar.context).apply { this.text = text }

    override fun getView(): TextView = view

    fun setTextColor(color: Int): TextAction {
        view.setTextColor(color)
        return this
    }

    /** The text size in sp. */
    fun setTextSize(size: Int): TextAction {
        view.textSize = size.toFloat()
        return this
    }

    fun setOnClickListener(listener: View.OnClickListener?): TextAction {
        setListener(listener)
        return this
    }

    /** Puts the action on its title bar. */
    fun apply() {
        attach()
    }
}
