package action

import android.view.View
import android.view.ViewGroup
import com.zentalia.wiimu.common.widget.titlebar.TitleBar

/** An action of a title bar: a view on its left or right side with its click listener; attach() puts it on the bar. */
abstract class BarAction<T : View>(protected val bar: TitleBar, private val position: TitleBar.APosition?) : TitleBar.ActionMarker {

    private var listener: View.OnClickListener? = null

    abstract fun getView(): T

    fun getPosition(): TitleBar.APosition? = position

    fun getListener(): View.OnClickListener? = listener

    fun setListener(listener: View.OnClickListener?): BarAction<T> {
        this.listener = listener
        getView().setOnClickListener(listener)
        return this
    }

    fun setSize(width: Int, height: Int) {
        getView().layoutParams = ViewGroup.MarginLayoutParams(width, height)
    }

    fun attach() {
        bar.addAction(this)
    }
}
