/*
 * Keeps every option in a Builder, which passes itself to the dialog; onInitView reads those
 * fields to style the panel, the title block, the list and the bottom button. Most options use a
 * sentinel (0, -1 or null) that leaves the layout's own value in place. Several builder setters
 * are aliases that write one field, so the last of them called wins. The row cap is applied after
 * the first layout pass. The bottom button either runs the confirm listener or dismisses the
 * dialog.
 */
package com.zentalia.wiimu.common.widget.dialog.extend

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentalia.wiimu.common.databinding.CommonDialogBottomListBinding
import com.zentalia.wiimu.common.utils.setGone
import com.zentalia.wiimu.common.widget.dialog.BottomDialog

/**
 * A list sliding up from the bottom: a title (and subtitle), the rows of an adapter (at most
 * maxVisibleItems of them visible at once), and a bottom button that cancels or confirms. Made by
 * its [Builder]; the builder's setters come under the names the pages use.
 */
class BottomListDialog private constructor(context: Context, private val p: Builder) :
    BottomDialog<CommonDialogBottomListBinding>(context) {

    override fun onInitView(viewBinding: CommonDialogBottomListBinding) {
        val density = context.resources.displayMetrics.density
        with(viewBinding) {
            // An explicit drawable beats a resource id; only when neither gives a background does
            // a positive corner radius draw a fixed-colour shape.
            val background = p.backgroundDrawable
                ?: if (p.backgroundRes != 0) ContextCompat.getDrawable(context, p.backgroundRes) else null
            if (background != null) panel.background = background
            else if (p.cornerRadius > 0) panel.background = GradientDrawable().apply {
                setColor(0xFF2A2A2A.toInt())
                // cornerRadii holds x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so the first four entries round only the top corners; radius 12 at
                // density 2 gives 24 px.
                cornerRadii = FloatArray(8) { i -> if (i < 4) p.cornerRadius * density else 0f }
            }
            // Panel padding is used as pixels, unlike title and button padding, which style scales
            // from dp; -1 leaves the layout padding.
            if (p.padding >= 0) panel.setPadding(p.padding, p.padding, p.padding, p.padding)
            title.text = p.title
            // A null or empty title hides its line, and the subtitle below follows the same rule.
            title.setGone(p.title.isNullOrEmpty())
            style(title, p.titleColor, p.titleSize, p.titlePadding, p.titleLetterSpacing)
            title.gravity = p.titleGravity
            if (p.titleMaxLines > 0) title.maxLines = p.titleMaxLines
            subtitle.text = p.subtitle
            subtitle.setGone(p.subtitle.isNullOrEmpty())
            p.titleDividerColor?.let { titleDivider.setBackgroundColor(it); titleDivider.visibility = View.VISIBLE }
            // A close icon id of 0 means no close button; any other id shows it, and a tap
            // dismisses the dialog.
            if (p.closeIcon != 0) {
                close.setImageResource(p.closeIcon)
                close.visibility = View.VISIBLE
                close.setOnClickListener { dismiss() }
            }
            list.layoutManager = LinearLayoutManager(context)
            list.adapter = p.adapter
            // Divider height is dp scaled and floored to at least 1 px: 0.3 dp at density 2 is
            // 0.6, which truncates to 0 and is raised to 1. The margin is in pixels.
            p.dividerColor?.let { color ->
                list.addItemDecoration(Divider(color, maxOf(1, (p.dividerHeight * density).toInt()), p.dividerMargin))
            }
            // Posted so that rows are laid out and the first child has a height to measure.
            if (p.maxVisibleItems > 0) list.post { limitHeight(list, p.maxVisibleItems) }
            val buttonText = p.bottomButtonText ?: p.cancelText
            // bottomButtonText beats cancelText. Any one of a label, the show flag or a confirm
            // listener shows the button; with no label it uses the platform Cancel string.
            if (p.showBottomButton || buttonText != null || p.confirmListener != null) {
                button.visibility = View.VISIBLE
                button.text = buttonText ?: context.getString(android.R.string.cancel)
                // The size, padding, spacing and typeface style come from the cancel options,
                // whatever the button's role.
                style(button, p.bottomButtonTextColor, p.cancelTextSize, p.cancelPadding, p.cancelLetterSpacing)
                button.setTypeface(button.typeface, p.cancelTextStyle)
                // With a confirm listener, a click only runs the listener and does not dismiss;
                // without one, the click dismisses.
                button.setOnClickListener { v -> p.confirmListener?.invoke(v) ?: dismiss() }
                (p.buttonDividerColor ?: p.cancelDividerColor)?.let {
                    // buttonDividerColor beats cancelDividerColor; with neither, the button
                    // divider keeps its layout state.
                    buttonDivider.setBackgroundColor(it)
                    buttonDivider.layoutParams.height = maxOf(1, (p.buttonDividerHeight * density).toInt())
                    buttonDivider.visibility = View.VISIBLE
                }
            }
        }
        // Cancelable by default, so the back key can dismiss the dialog.
        setCancelable(p.cancelable)
        p.dimAmount?.let { window?.setDimAmount(it) }
    }

    /**
     * Used for both title and button: a null colour, a size of 0 or less, or a negative padding
     * leaves the view's own value. Size is in sp and padding in dp.
     */
    private fun style(view: TextView, color: Int?, sizeSp: Int, padding: Int, letterSpacing: Float?) {
        color?.let { view.setTextColor(it) }
        if (sizeSp > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat())
        if (padding >= 0) {
            val px = (padding * view.resources.displayMetrics.density).toInt()
            view.setPadding(px, px, px, px)
        }
        letterSpacing?.let { view.letterSpacing = it }
    }

    /** Shows at most [count] rows; the rest scroll. */
    private fun limitHeight(list: RecyclerView, count: Int) {
        val adapter = list.adapter ?: return
        // With no laid-out child, as with an empty adapter, the height is left unchanged.
        val first = list.getChildAt(0) ?: return
        if (adapter.itemCount > count) {
            // The height is the first row's height times count: with 56 px rows and count 5, it is
            // 280 px. A list with count or fewer items keeps its height.
            list.layoutParams = list.layoutParams.apply { height = first.height * count }
        }
    }

    /**
     * Draws a colour band under each visible row except the last, inset by margin on both sides.
     */
    private class Divider(color: Int, private val height: Int, private val margin: Int) : RecyclerView.ItemDecoration() {
        private val drawable: Drawable = ColorDrawable(color)

        override fun onDraw(c: android.graphics.Canvas, parent: RecyclerView, state: RecyclerView.State) {
            for (i in 0 until parent.childCount - 1) {
                val child = parent.getChildAt(i)
                // With width 400, no padding, margin 16 and height 2, a row ending at y 100 gets a
                // band from x 16 to 384 and from y 100 to 102.
                drawable.setBounds(parent.paddingLeft + margin, child.bottom, parent.width - parent.paddingRight - margin, child.bottom + height)
                drawable.draw(c)
            }
        }
    }

    /**
     * Holds each option as an internal field that the dialog reads directly. Aliases such as
     * maxVisibleItems, setMaxVisibleItems and maxItemCount, or setCancelColor, setCancelTextColor
     * and setBottomButtonTextColor, write one field.
     */
    class Builder(private val context: Context) {
        internal var title: String? = null
        internal var subtitle: String? = null
        internal var adapter: RecyclerView.Adapter<*>? = null
        internal var maxVisibleItems = 0
        internal var cancelable = true
        /**
         * -1 keeps the layout's padding; 0 and above replace it.
         */
        internal var padding = -1
        internal var dimAmount: Float? = null
        internal var backgroundRes = 0
        internal var backgroundDrawable: Drawable? = null
        internal var cornerRadius = 0
        internal var titleColor: Int? = null
        internal var titleSize = 0
        internal var titleGravity = android.view.Gravity.CENTER
        internal var titleMaxLines = 0
        internal var titlePadding = -1
        internal var titleLetterSpacing: Float? = null
        internal var titleDividerColor: Int? = null
        internal var closeIcon = 0
        /**
         * The button also appears without this flag when a label or a confirm listener is set.
         */
        internal var showBottomButton = false
        internal var bottomButtonText: String? = null
        internal var bottomButtonTextColor: Int? = null
        internal var confirmListener: ((View) -> Unit)? = null
        internal var dividerColor: Int? = null
        internal var dividerHeight = 1f
        internal var dividerMargin = 0
        internal var buttonDividerHeight = 1f
        internal var buttonDividerColor: Int? = null
        internal var cancelText: String? = null
        internal var cancelTextSize = 0
        internal var cancelTextStyle = 0
        internal var cancelLetterSpacing: Float? = null
        internal var cancelDividerColor: Int? = null
        internal var cancelPadding = -1

        fun title(title: String?) = apply { this.title = title }
        fun setTitle(title: String?) = title(title)
        fun subtitle(subtitle: String?) = apply { this.subtitle = subtitle }
        fun adapter(adapter: RecyclerView.Adapter<*>?) = apply { this.adapter = adapter }
        fun setAdapter(adapter: RecyclerView.Adapter<*>?) = adapter(adapter)
        fun maxVisibleItems(count: Int) = apply { maxVisibleItems = count }
        fun setMaxVisibleItems(count: Int) = maxVisibleItems(count)
        fun maxItemCount(count: Int) = maxVisibleItems(count)
        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setCancelable(cancelable: Boolean) = cancelable(cancelable)
        fun padding(px: Int) = apply { padding = px }
        fun dimAmount(amount: Float) = apply { dimAmount = amount }
        /**
         * The Int overload sets the resource and the Drawable overload sets the drawable; the
         * drawable wins in onInitView.
         */
        fun setBackground(resId: Int) = apply { backgroundRes = resId }
        fun setBackgroundRes(resId: Int) = setBackground(resId)
        fun setBackground(drawable: Drawable?) = apply { backgroundDrawable = drawable }
        fun setCornerRadius(dp: Int) = apply { cornerRadius = dp }
        fun setTitleColor(color: Int) = apply { titleColor = color }
        fun setTitleTextColor(color: Int) = setTitleColor(color)
        fun setTitleSize(sp: Int) = apply { titleSize = sp }
        fun setTitleTextSize(sp: Int) = setTitleSize(sp)
        fun setTitleGravity(gravity: Int) = apply { titleGravity = gravity }
        fun setTitleMaxLines(lines: Int) = apply { titleMaxLines = lines }
        fun setTitlePadding(dp: Int) = apply { titlePadding = dp }
        fun setTitleLetterSpacing(spacing: Float) = apply { titleLetterSpacing = spacing }
        fun setTitleDividerColor(color: Int) = apply { titleDividerColor = color }
        fun setCloseIcon(resId: Int) = apply { closeIcon = resId }
        fun setShowBottomButton(show: Boolean) = apply { showBottomButton = show }
        fun setBottomButtonText(text: String?) = apply { bottomButtonText = text }
        fun setBottomButtonTextColor(color: Int) = apply { bottomButtonTextColor = color }
        fun setBottomButtonClickListener(listener: (View) -> Unit) = apply { confirmListener = listener }
        fun confirmListener(listener: (View) -> Unit) = setBottomButtonClickListener(listener)
        fun setDividerColor(color: Int) = apply { dividerColor = color }
        fun setDividerHeight(dp: Float) = apply { dividerHeight = dp }
        fun setDividerMargin(px: Int) = apply { dividerMargin = px }
        fun setButtonDividerHeight(dp: Float) = apply { buttonDividerHeight = dp }
        fun setButtonDividerColor(color: Int) = apply { buttonDividerColor = color }
        fun setCancelText(text: String?) = apply { cancelText = text }
        fun setCancelTextSize(sp: Int) = apply { cancelTextSize = sp }
        fun setCancelTextColor(color: Int) = setBottomButtonTextColor(color)
        fun setCancelColor(color: Int) = setCancelTextColor(color)
        fun setCancelTextStyle(style: Int) = apply { cancelTextStyle = style }
        fun setCancelLetterSpacing(spacing: Float) = apply { cancelLetterSpacing = spacing }
        fun setCancelDividerColor(color: Int) = apply { cancelDividerColor = color }
        fun setCancelPadding(dp: Int) = apply { cancelPadding = dp }

        /**
         * Passes the builder itself, so the dialog reads whatever the fields hold when onInitView
         * runs.
         */
        fun build(): BottomListDialog = BottomListDialog(context, this)

        fun show(): BottomListDialog = build().also { it.show() }
    }

    /**
     * builder, newBuilder and create are three names that each make a new Builder.
     */
    companion object {
        @JvmStatic
        fun builder(context: Context) = Builder(context)

        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)

        @JvmStatic
        fun create(context: Context) = Builder(context)
    }
}
